/*
 * Runs the sign-in screen, with four ways in: e-mail and password, Google, Facebook, and a
 * password-reset e-mail. Each click goes through onClick. Google results come back through
 * onActivityResult. The Facebook result comes back through profileTracker, which makes a Graph
 * request and then calls googleFacebookSign. A successful backend sign-in stores the user's fields
 * in AppSharedPref, then getUserData fetches settings using the stored token and id and closes the
 * screen. Every message is a snackbar on layout.
 */
package com.bribetec.uplay.profilePackage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.bribetec.uplay.R;
import com.bribetec.uplay.dialogs.BribetecInputDialog;
import com.bribetec.uplay.dialogs.ProgressDialog;
import com.bribetec.uplay.models.Settings;
import com.bribetec.uplay.services.network.ApiService;
import com.bribetec.uplay.services.responses.CommonResponse;
import com.bribetec.uplay.services.responses.SignInResponse;
import com.bribetec.uplay.services.responses.UPlayResponse;
import com.bribetec.uplay.utils.AppSharedPref;
import com.bribetec.uplay.utils.CustomSnackBar;
import com.bribetec.uplay.utils.Global;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult compares requestCode against this value to tell the Google chooser's result
     * apart from other results.
     */
    private static final int GOOGLE_SIGN_IN = 1;

    /**
     * Root view that every snackbar on this screen is attached to.
     */
    private View layout;
    private TextInputEditText editTextEmail, editTextPassword;

    /**
     * Every activity result is forwarded to this manager first, in onActivityResult, so the
     * Facebook SDK can handle its login result.
     */
    private CallbackManager callbackManager;
    /**
     * Created in onCreate and stopped in onDestroy; its profile change is what starts the Facebook
     * path.
     */
    private ProfileTracker profileTracker;
    /**
     * Built in onCreate with the e-mail scope, because the Google path sends account.getEmail() to
     * the backend.
     */
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        layout = findViewById(R.id.layout_bribetec_sign_in);
        editTextEmail = findViewById(R.id.edit_text_bribetec_email);
        editTextPassword = findViewById(R.id.edit_text_bribetec_password);
        findViewById(R.id.button_bribetec_sign_in).setOnClickListener(this);
        findViewById(R.id.card_view_bribetec_google).setOnClickListener(this);
        findViewById(R.id.card_view_bribetec_facebook).setOnClickListener(this);
        findViewById(R.id.text_view_bribetec_forgot_password).setOnClickListener(this);
        findViewById(R.id.text_view_bribetec_register).setOnClickListener(this);

        // requestEmail is needed for getEmail to be filled in. DEFAULT_SIGN_IN also supplies the
        // given and family names used later.
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        callbackManager = CallbackManager.Factory.create();
        // Once the Facebook profile is available, fetch its business-scoped id and sign in with it
        // (a logout makes the profile null)
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile == null)
                    return;
                // The Graph path asks only for the token_for_business field of the current profile
                // id, using the current access token.
                new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/" + currentProfile.getId() + "?fields=token_for_business", null, HttpMethod.GET,
                        response -> {
                            try {
                                // a failed request gives no JSON object
                                if (response.getJSONObject() == null)
                                    throw new JSONException(String.valueOf(response.getError()));
                                // Passing a null account sends googleFacebookSign down its
                                // Facebook branch. getString throws JSONException if the field is
                                // absent, which leads to the same failure snackbar.
                                googleFacebookSign(null, currentProfile, response.getJSONObject().getString("token_for_business"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomSnackBar.show(SignInActivity.this, layout, "Facebook sign in failed.", R.color.colorRed);
                            }
                        }).executeAsync();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Sign-in completion also ends here through getUserData, so the slide-back animation plays
        // both when the user leaves and after a successful sign-in.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops profile callbacks, which would otherwise keep arriving for an activity that has
        // been destroyed.
        profileTracker.stopTracking();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_bribetec_sign_in:
                validate();
                break;
            case R.id.card_view_bribetec_google:
                // A cached Google account skips the chooser and goes straight to the backend.
                // Otherwise the chooser's result arrives in onActivityResult under GOOGLE_SIGN_IN.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account == null)
                    startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN);
                else googleFacebookSign(account, null, null);
                break;
            case R.id.card_view_bribetec_facebook:
                // A login kept from before would leave the profile unchanged and the tracker silent
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                break;
            case R.id.text_view_bribetec_forgot_password:
                // The dialog hands the entered address to sendEmail. The address is not checked
                // here, unlike in validate.
                BribetecInputDialog.show(this, this::sendEmail);
                break;
            case R.id.text_view_bribetec_register:
                // The register screen opens on top, and this activity stays on the back stack.
                startActivity(new Intent(this, SignUpActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded for every request code. The Google branch below handles only GOOGLE_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the user cancels or Google sign-in fails,
                // which shows the failure snackbar.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null)
                    googleFacebookSign(account, null, null);
            } catch (ApiException e) {
                CustomSnackBar.show(this, layout, "Google sign in failed.", R.color.colorRed);
            }
        }
    }

    private void validate() {
        // Both fields are trimmed, so surrounding spaces do not count toward the length: "
        // abc12345  " becomes 8 characters and passes.
        String email = Objects.requireNonNull(editTextEmail.getText()).toString().trim();
        String password = Objects.requireNonNull(editTextPassword.getText()).toString().trim();
        // The checks run in order and only the first failure is shown. Empty and malformed
        // addresses give the same message.
        if (TextUtils.isEmpty(email)) {
            CustomSnackBar.show(this, layout, "Invalid e-mail.", R.color.colorRed);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CustomSnackBar.show(this, layout, "Invalid e-mail.", R.color.colorRed);
        } else if (password.length() < 8) {
            CustomSnackBar.show(this, layout, "Password should contain at least 8 characters.", R.color.colorRed);
        } else {
            signIn(email, password);
        }
    }

    private void signIn(String email, String password) {
        // The dialog is dismissed first in both callbacks, before any message or navigation.
        ProgressDialog.show(this, R.color.colorWhite, R.color.colorBribetecGray);
        ApiService.service.signIn(email, password).enqueue(new Callback<SignInResponse>() {
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                ProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    SignInResponse signInResponse = response.body();
                    if (signInResponse != null) {
                        // The token comes from the "token" response header, not the body, and is
                        // null if the header is missing.
                        AppSharedPref.setUserId(SignInActivity.this, signInResponse.user.id);
                        AppSharedPref.setUserEmail(SignInActivity.this, signInResponse.user.email);
                        AppSharedPref.setUserFirstName(SignInActivity.this, signInResponse.user.firstName);
                        AppSharedPref.setUserLastName(SignInActivity.this, signInResponse.user.lastName);
                        AppSharedPref.setUserType(SignInActivity.this, signInResponse.user.type);
                        AppSharedPref.setUserToken(SignInActivity.this, response.headers().get("token"));
                        // getUserData reads the token and id through AppSharedPref, so the setters
                        // above must run before this call.
                        getUserData();
                    } else {
                        CustomSnackBar.show(SignInActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                    }
                } else {
                    // A non-2xx response is read as CommonResponse so the server's message can be
                    // shown. The generic text is used when the body is not JSON or has no message.
                    // requireNonNull throws if there is no error body.
                    Gson gson = new Gson();
                    CommonResponse commonResponse = null;
                    try {
                        commonResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                    } catch (JsonParseException e) {
                        // not JSON, such as a gateway's error page
                    }
                    CustomSnackBar.show(SignInActivity.this, layout, commonResponse != null && commonResponse.message != null
                            ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                }
            }

            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                ProgressDialog.dismiss();
                // IOException covers network-level failures such as no connection or a timeout;
                // every other throwable gets the generic message.
                if (t instanceof IOException) {
                    CustomSnackBar.show(SignInActivity.this, layout, "Internet connection appears to be offline.", R.color.colorRed);
                } else {
                    CustomSnackBar.show(SignInActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                }
            }
        });
    }

    /**
     * Exactly one of account or profile is expected to be non-null, and account is checked first.
     * tokenForBusiness is read only on the Facebook branch.
     */
    private void googleFacebookSign(GoogleSignInAccount account, Profile profile, String tokenForBusiness) {
        String email;
        String firstName;
        String lastName;
        String image;
        String provider;
        if (account != null) {
            email = account.getEmail();
            firstName = account.getGivenName();
            lastName = account.getFamilyName();
            // String.valueOf turns a missing photo URL into the text "null" rather than a null
            // reference.
            image = String.valueOf(account.getPhotoUrl());
            provider = "google";
        } else {
            email = (tokenForBusiness + "@facebook.com");
            firstName = profile.getFirstName();
            lastName = profile.getLastName();
            // Requests a 256 by 256 picture URI for the profile.
            image = profile.getProfilePictureUri(256, 256).toString();
            provider = "facebook";
        }

        // The image is not sent to the backend; it is kept only in the local preferences, and only
        // after success. No progress dialog is shown on this path.
        ApiService.service.socialSignIn(email, firstName, lastName, provider).enqueue(new Callback<SignInResponse>() {
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                if (response.isSuccessful()) {
                    SignInResponse signInResponse = response.body();
                    if (signInResponse != null) {
                        AppSharedPref.setUserId(SignInActivity.this, signInResponse.user.id);
                        AppSharedPref.setUserEmail(SignInActivity.this, signInResponse.user.email);
                        AppSharedPref.setUserFirstName(SignInActivity.this, signInResponse.user.firstName);
                        AppSharedPref.setUserLastName(SignInActivity.this, signInResponse.user.lastName);
                        AppSharedPref.setUserType(SignInActivity.this, signInResponse.user.type);
                        AppSharedPref.setUserToken(SignInActivity.this, response.headers().get("token"));
                        // Only the social path stores an image. The e-mail path in signIn never
                        // sets one.
                        AppSharedPref.setUserImage(SignInActivity.this, image);
                        getUserData();
                    } else {
                        CustomSnackBar.show(SignInActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                    }
                } else {
                    Gson gson = new Gson();
                    CommonResponse commonResponse = null;
                    try {
                        commonResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                    } catch (JsonParseException e) {
                        // not JSON, such as a gateway's error page
                    }
                    CustomSnackBar.show(SignInActivity.this, layout, commonResponse != null && commonResponse.message != null
                            ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                    // Signing out clears the cached Google account, so getLastSignedInAccount
                    // returns null and the next Google tap shows the chooser again. This runs on
                    // the Facebook path as well.
                    googleSignInClient.signOut();
                }
            }

            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    CustomSnackBar.show(SignInActivity.this, layout, "Internet connection appears to be offline.", R.color.colorRed);
                } else {
                    CustomSnackBar.show(SignInActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                }
            }
        });
    }

    private void sendEmail(String email) {
        ProgressDialog.show(this, R.color.colorWhite, R.color.colorBribetecGray);
        // On success the server's own message is shown in green. Errors follow the same pattern as
        // signIn.
        ApiService.service.sendResetEmail(email).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    CommonResponse commonResponse = response.body();
                    if (commonResponse != null) {
                        CustomSnackBar.show(SignInActivity.this, layout, commonResponse.message, R.color.colorBribetecGreen);
                    } else {
                        CustomSnackBar.show(SignInActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                    }
                } else {
                    Gson gson = new Gson();
                    CommonResponse commonResponse = null;
                    try {
                        commonResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                    } catch (JsonParseException e) {
                        // not JSON, such as a gateway's error page
                    }
                    CustomSnackBar.show(SignInActivity.this, layout, commonResponse != null && commonResponse.message != null
                            ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                ProgressDialog.dismiss();
                if (t instanceof IOException) {
                    CustomSnackBar.show(SignInActivity.this, layout, "Internet connection appears to be offline.", R.color.colorRed);
                } else {
                    CustomSnackBar.show(SignInActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                }
            }
        });
    }

    private void getUserData() {
        // Relies on the token and id just written by signIn or googleFacebookSign.
        ApiService.service.getUPlay(AppSharedPref.getUserToken(this),
                AppSharedPref.getUserId(this)).enqueue(new Callback<UPlayResponse>() {
            @Override
            public void onResponse(Call<UPlayResponse> call, Response<UPlayResponse> response) {
                // Only the body is checked, so an error response, which has a null body, skips the
                // settings but still closes the screen.
                if (response.body() != null) {
                    // Sets a global flag that the rest of the app reads; setting it here signals
                    // that home content should reload.
                    Global.IS_HOME_REFRESH = true;
                    // settings is a JSON string inside the response, parsed into Settings. Only
                    // appStart, news and radio are copied into the preferences.
                    Settings settings = new Gson().fromJson(response.body().uPlay.settings, new TypeToken<Settings>() {
                    }.getType());
                    AppSharedPref.setAppStart(SignInActivity.this, settings.appStart);
                    AppSharedPref.setHomeNews(SignInActivity.this, settings.news);
                    AppSharedPref.setHomeRadio(SignInActivity.this, settings.radio);
                }
                // The screen closes even when no settings were loaded, because the sign-in itself
                // has already been stored.
                onBackPressed();
            }

            @Override
            public void onFailure(Call<UPlayResponse> call, Throwable t) {
                // A failed settings fetch also closes the screen; the stored credentials are kept.
                onBackPressed();
            }
        });
    }
}
