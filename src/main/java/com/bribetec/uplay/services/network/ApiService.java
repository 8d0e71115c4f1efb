/*
 * Declares the Retrofit HTTP API for account, password, profile, uplay and settings calls, and
 * builds one shared client and a ready service instance as interface constants. Callers use
 * ApiService.service, call a method to get a Call, then enqueue or execute it. Gson turns each
 * JSON body into CommonResponse, SignInResponse or UPlayResponse. Authenticated calls pass the
 * stored token as a "token" header and the user id in the path or the query.
 */
package com.bribetec.uplay.services.network;

import com.bribetec.uplay.services.responses.CommonResponse;
import com.bribetec.uplay.services.responses.SignInResponse;
import com.bribetec.uplay.services.responses.UPlayResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Interface fields are implicitly static and final, so this client is built once, when the
     * interface is first initialised. Every relative path below is resolved against its base URL,
     * which ends in a slash so that paths are appended to it.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://backend.example/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Must stay below the client, because interface field initialisers run in textual order and
     * this one reads retrofit.
     */
    ApiService service = retrofit.create(ApiService.class);

    @GET("user")
    Call<SignInResponse> signIn(@Query("email") String email, @Query("password") String password);

    @POST("user")
    Call<CommonResponse> signUp(@Query("email") String email,
                         @Query("first_name") String firstName,
                         @Query("last_name") String lastName,
                         @Query("password") String password);

    @PUT("password")
    Call<CommonResponse> resetPassword(@Query("token") String token, @Query("password") String password);

    @POST("password")
    Call<CommonResponse> sendResetEmail(@Query("email") String email);

    @GET("user/{user_id}")
    Call<SignInResponse> getUser(@Header("token") String token, @Path("user_id") String userId);

    @PUT("password/{user_id}")
    Call<CommonResponse> updatePassword(@Header("token") String token,
                                 @Path("user_id") String userId,
                                 @Query("current_password") String currentPassword,
                                 @Query("new_password") String newPassword);

    @PUT("user/{user_id}")
    Call<CommonResponse> update(@Header("token") String token,
                         @Path("user_id") String userId,
                         @Query("first_name") String firstName,
                         @Query("last_name") String lastName);

    @POST("user/social")
    Call<SignInResponse> socialSignIn(@Query("email") String email,
                       @Query("first_name") String firstName,
                       @Query("last_name") String lastName,
                       @Query("type") String type);

    @GET("uplay/{user_id}")
    Call<UPlayResponse> getUPlay(@Header("token") String token, @Path("user_id") String userId);

    @PUT("uplay/settings")
    Call<CommonResponse> saveSettings(@Header("token") String token, @Query("user_id") String userId, @Query("settings") String settings);
}
