/*
 * Shows the user's profile screen and routes to the sign-in, change-password, edit-profile and
 * sign-out actions. Each time the screen resumes, setupUI reads the stored user data from
 * AppSharedPref, picks the signed-out or signed-in layout, shows the cached name and email, and
 * then asks the server for fresh values. A successful server reply is written back to
 * AppSharedPref and to the views. A 401 reply calls Global.logOut and re-runs setupUI, so the
 * layout follows whatever state the logout left in the stored preferences.
 */
package com.bribetec.uplay.profilePackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bribetec.uplay.R;
import com.bribetec.uplay.dialogs.MessageDialog;
import com.bribetec.uplay.services.network.ApiService;
import com.bribetec.uplay.services.responses.CommonResponse;
import com.bribetec.uplay.services.responses.SignInResponse;
import com.bribetec.uplay.utils.AppSharedPref;
import com.bribetec.uplay.utils.CustomSnackBar;
import com.bribetec.uplay.utils.Global;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Button buttonSignIn;
    private CircleImageView imageView;
    /**
     * Root view of the screen, used only as the anchor for snackbars.
     */
    private View layout;
    private LinearLayout layoutDetails;
    private LinearLayout layoutEdit;
    private LinearLayout layoutPassword;
    private LinearLayout layoutSignOut;
    private TextView textViewEmail;
    private TextView textViewFirstName;
    private TextView textViewLastName;
    private TextView textViewToolBar;

    /**
     * Only binds views and registers this activity as the click listener; the views are filled in
     * onResume, which runs after this on every start.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // requireNonNull throws if the theme supplies no action bar, so this screen needs a theme
        // with one.
        Objects.requireNonNull(getSupportActionBar()).hide();
        this.textViewToolBar = findViewById(R.id.text_view_tool_bar);
        this.layout = findViewById(R.id.layout_activity_profile);
        this.layoutDetails = findViewById(R.id.layout_activity_profile_details);
        this.layoutEdit = findViewById(R.id.layout_activity_profile_edit_profile);
        this.layoutPassword = findViewById(R.id.layout_activity_profile_change_password);
        this.layoutSignOut = findViewById(R.id.layout_activity_profile_sign_out);
        this.textViewFirstName = findViewById(R.id.text_view_activity_profile_first_name);
        this.textViewLastName = findViewById(R.id.text_view_activity_profile_last_name);
        this.textViewEmail = findViewById(R.id.text_view_activity_profile_email);
        this.buttonSignIn = findViewById(R.id.button_activity_profile_sign_in);
        this.imageView = findViewById(R.id.image_view_activity_profile);
        findViewById(R.id.image_button_tool_bar_left).setOnClickListener(this);
        findViewById(R.id.layout_activity_profile_bribetec).setOnClickListener(this);
        this.layoutEdit.setOnClickListener(this);
        this.layoutEdit.setOnClickListener(this);
        this.layoutPassword.setOnClickListener(this);
        this.buttonSignIn.setOnClickListener(this);
        this.layoutSignOut.setOnClickListener(this);
    }

    /**
     * Plays the left-to-right slide so leaving mirrors the right-to-left slide used when opening
     * screens from here.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Dispatches on the clicked view's id; unknown ids fall through to the default and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_activity_profile_sign_in:
                startActivity(new Intent(this, SignInActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;
            case R.id.image_button_tool_bar_left:
                onBackPressed();
                return;
            case R.id.layout_activity_profile_change_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;
            case R.id.layout_activity_profile_edit_profile:
                Intent intent = new Intent(this, SignUpActivity.class);
                // SignUpActivity is opened with the "type" extra set to "update"; the key and
                // value must match what that activity reads.
                intent.putExtra("type", "update");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return;
            case R.id.layout_activity_profile_bribetec:
                // Opens the link with an ACTION_VIEW intent, so an external app such as the
                // browser handles it and no slide animation is applied.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example")));
                return;
            case R.id.layout_activity_profile_sign_out:
                signOut();
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilding the UI here rather than in onCreate means changes made in the sign-in or edit
     * screens show up on return.
     */
    protected void onResume() {
        super.onResume();
        setupUI();
    }

    private void setupUI() {
        this.textViewToolBar.setText(R.string.menu_profile);
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_profile);
        // If the stored image cannot be loaded, Glide shows the default profile drawable instead.
        Glide.with(this).load(AppSharedPref.getUserImage(this)).apply(options).into(this.imageView);
        // A stored user id equal to AppSharedPref.NONE marks a signed-out user: only the sign-in
        // button is shown and no server call is made.
        if (AppSharedPref.getUserId(this).equals(AppSharedPref.NONE)) {
            this.buttonSignIn.setVisibility(View.VISIBLE);
            this.layoutDetails.setVisibility(View.GONE);
            this.layoutEdit.setVisibility(View.GONE);
            this.layoutPassword.setVisibility(View.GONE);
            this.layoutSignOut.setVisibility(View.GONE);
            return;
        }
        // Only "email" accounts get the edit and change-password rows; for other types those rows
        // keep whatever visibility they already had.
        if (AppSharedPref.getUserType(this).equals("email")) {
            this.layoutEdit.setVisibility(View.VISIBLE);
            this.layoutPassword.setVisibility(View.VISIBLE);
        }
        this.layoutDetails.setVisibility(View.VISIBLE);
        this.buttonSignIn.setVisibility(View.GONE);
        this.layoutSignOut.setVisibility(View.VISIBLE);
        // Cached values appear at once; getUserFromServer may overwrite them moments later.
        this.textViewFirstName.setText(AppSharedPref.getUserFirstName(this));
        this.textViewLastName.setText(AppSharedPref.getUserLastName(this));
        this.textViewEmail.setText(AppSharedPref.getUserEmail(this));
        getUserFromServer();
    }

    private void getUserFromServer() {
        // Runs asynchronously with the stored token and user id; Retrofit on Android delivers
        // these callbacks on the main thread, so the views can be updated directly.
        ApiService.service.getUser(AppSharedPref.getUserToken(this), AppSharedPref.getUserId(this)).enqueue(new Callback<SignInResponse>() {
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                if (response.isSuccessful()) {
                    SignInResponse signInResponse = response.body();
                    // A successful reply with no body changes nothing, leaving the cached values
                    // on screen.
                    if (signInResponse != null) {
                        // Saving to AppSharedPref first means the next setupUI shows these fresh
                        // values before its own refresh returns.
                        AppSharedPref.setUserEmail(ProfileActivity.this, signInResponse.user.email);
                        AppSharedPref.setUserFirstName(ProfileActivity.this, signInResponse.user.firstName);
                        AppSharedPref.setUserLastName(ProfileActivity.this, signInResponse.user.lastName);
                        ProfileActivity.this.textViewFirstName.setText(signInResponse.user.firstName);
                        ProfileActivity.this.textViewLastName.setText(signInResponse.user.lastName);
                        ProfileActivity.this.textViewEmail.setText(signInResponse.user.email);
                        return;
                    }
                    return;
                }
                // Error bodies are parsed as CommonResponse to show the server's message; an empty
                // or non-JSON body (such as a gateway's error page) gets the generic message.
                CommonResponse commonResponse = null;
                try {
                    commonResponse = new Gson().fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                } catch (JsonParseException e) {
                }
                CustomSnackBar.show(ProfileActivity.this, layout, commonResponse != null && commonResponse.message != null ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                // An expired session signs the user out and refreshes the screen
                if (response.code() == 401) {
                    Global.logOut(ProfileActivity.this);
                    ProfileActivity.this.setupUI();
                }
            }

            // A network failure shows no message and leaves the cached values on screen.
            public void onFailure(Call<SignInResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Asks for confirmation first; OK calls Global.logOut and then leaves the screen, while CANCEL
     * does nothing.
     */
    private void signOut() {
        MessageDialog.show(this, "Sign Out", "Are you sure you want to sign out?", "OK", "CANCEL", new MessageDialog.MessageDialogListener() {
            public void positiveClicked() {
                Global.logOut(ProfileActivity.this);
                ProfileActivity.this.onBackPressed();
            }

            public void negativeClicked() {
            }
        });
    }
}
