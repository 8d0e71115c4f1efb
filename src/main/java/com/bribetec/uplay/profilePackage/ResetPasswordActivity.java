/*
 * Provides one screen with two password flows, chosen by whether the launching intent carries a
 * URI. With a URI, the last path segment becomes the reset token, and the screen asks only for a
 * new password and sends it with that token. Without one, a signed-in user changes their password
 * by giving the current password, which is sent with the stored session token and user id.
 * onCreate extracts the token, setupUI shapes the screen for the chosen mode, and validate checks
 * the inputs before calling resetPassword or updatePassword. Both network paths show a progress
 * dialog, report the outcome in a snackbar, and on success close the screen after one second.
 */
package com.bribetec.uplay.profilePackage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bribetec.uplay.R;
import com.bribetec.uplay.dialogs.ProgressDialog;
import com.bribetec.uplay.services.network.ApiService;
import com.bribetec.uplay.services.responses.CommonResponse;
import com.bribetec.uplay.utils.AppSharedPref;
import com.bribetec.uplay.utils.CustomSnackBar;
import com.bribetec.uplay.utils.Global;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private Button buttonReset;
    private EditText editTextConfirmPassword;
    private EditText editTextCurrentPassword;
    private EditText editTextPassword;
    private ImageButton imageButtonToolBarLeft;
    private View layout;
    private TextView textViewToolBar;
    /**
     * Null means change-password mode; it is assigned only in onCreate and selects the mode in
     * both setupUI and validate.
     */
    private String token = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // A reset link carries the token as its last path segment
        if (getIntent().getData() != null) {
            // For example, a URI ending in /reset/abc123 yields the token "abc123".
            this.token = getIntent().getData().getLastPathSegment();
        }
        this.textViewToolBar = findViewById(R.id.text_view_tool_bar);
        this.imageButtonToolBarLeft = findViewById(R.id.image_button_tool_bar_left);
        this.layout = findViewById(R.id.layout_bribetec_reset_password);
        this.editTextPassword = findViewById(R.id.edit_text_bribetec_password);
        this.editTextCurrentPassword = findViewById(R.id.edit_text_bribetec_current_password);
        this.editTextConfirmPassword = findViewById(R.id.edit_text_bribetec_confirm_password);
        this.buttonReset = findViewById(R.id.button_bribetec_reset_password);
        this.imageButtonToolBarLeft.setOnClickListener(this);
        this.buttonReset.setOnClickListener(this);
        // Must run after the token and all views are assigned, because setupUI reads both.
        setupUI();
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Any click that is not the reset button or the toolbar back button is ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.button_bribetec_reset_password) {
            if (id == R.id.image_button_tool_bar_left) {
                onBackPressed();
            }
        } else {
            validate();
        }
    }

    /**
     * Both modes use the gray toolbar colors. Change mode sets the title and relabels the button
     * "update" and keeps all three fields. Reset mode keeps the button's layout label and hides
     * the current-password field and the toolbar back button.
     */
    private void setupUI() {
        this.textViewToolBar.setTextColor(ContextCompat.getColor(this, R.color.colorBribetecGray));
        this.imageButtonToolBarLeft.setColorFilter(ContextCompat.getColor(this, R.color.colorBribetecGray));
        if (this.token == null) {
            this.textViewToolBar.setText(R.string.change_password);
            this.buttonReset.setText(R.string.update);
            return;
        }
        this.textViewToolBar.setText(R.string.reset_password);
        this.editTextCurrentPassword.setVisibility(View.GONE);
        // Hiding the toolbar button leaves only the system back key, which still goes through
        // onBackPressed.
        this.imageButtonToolBarLeft.setVisibility(View.GONE);
    }

    private void validate() {
        // Inputs are trimmed before any check, so "  abc  " counts as 3 characters and fails the
        // 8-character minimum.
        String password = Objects.requireNonNull(this.editTextPassword.getText()).toString().trim();
        String currentPassword = Objects.requireNonNull(this.editTextCurrentPassword.getText()).toString().trim();
        String confirmPassword = Objects.requireNonNull(this.editTextConfirmPassword.getText()).toString().trim();
        // In reset mode the current-password field is hidden and its content is ignored.
        if (this.token != null) {
            // The length check comes before the match check, so a short password reports the
            // length message even when the confirmation differs.
            if (password.length() < 8) {
                CustomSnackBar.show(this, this.layout, "Password should contain at least 8 characters.", R.color.colorRed);
            } else if (password.equals(confirmPassword)) {
                resetPassword(password);
            } else {
                CustomSnackBar.show(this, this.layout, "Invalid confirm password.", R.color.colorRed);
            }
        } else if (currentPassword.length() < 8) {
            CustomSnackBar.show(this, this.layout, "Current Password should contain at least 8 characters.", R.color.colorRed);
        } else if (password.length() < 8) {
            CustomSnackBar.show(this, this.layout, "New Password should contain at least 8 characters.", R.color.colorRed);
        } else if (password.equals(confirmPassword)) {
            updatePassword(currentPassword, password);
        } else {
            CustomSnackBar.show(this, this.layout, "Invalid confirm password.", R.color.colorRed);
        }
    }

    /**
     * Sends the link's token instead of a session token, so no signed-in user is needed.
     */
    private void resetPassword(String password) {
        // Every callback path below dismisses this dialog before showing a snackbar.
        ProgressDialog.show(this, R.color.colorWhite, R.color.colorBribetecGray);
        ApiService.service.resetPassword(this.token, password).enqueue(new Callback<CommonResponse>() {
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    CommonResponse body = response.body();
                    if (body != null) {
                        CustomSnackBar.show(ResetPasswordActivity.this, layout, body.message, R.color.colorBribetecGreen);
                        // The one-second delay keeps the success message visible before the screen
                        // closes.
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                ResetPasswordActivity.this.onBackPressed();
                            }
                        }, 1000);
                        return;
                    }
                    // A successful status with an empty body is reported with the generic error
                    // message.
                    CustomSnackBar.show(ResetPasswordActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                    return;
                }
                CommonResponse commonResponse = null;
                try {
                    commonResponse = new Gson().fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                } catch (JsonParseException e) {
                    // an empty or non-JSON body, such as a gateway's error page, gets the generic message
                }
                CustomSnackBar.show(ResetPasswordActivity.this, layout, commonResponse != null && commonResponse.message != null ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
            }

            public void onFailure(Call<CommonResponse> call, Throwable t) {
                ProgressDialog.dismiss();
                // An IOException is reported as being offline; any other failure gets the generic
                // message.
                if (t instanceof IOException) {
                    CustomSnackBar.show(ResetPasswordActivity.this, layout, "Internet connection appears to be offline.", R.color.colorRed);
                    return;
                }
                CustomSnackBar.show(ResetPasswordActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
            }
        });
    }

    /**
     * Sends both the current and new password along with the stored session token and user id.
     */
    private void updatePassword(String currentPassword, String newPassword) {
        ProgressDialog.show(this, R.color.colorWhite, R.color.colorBribetecGray);
        ApiService.service.updatePassword(AppSharedPref.getUserToken(this), AppSharedPref.getUserId(this), currentPassword, newPassword).enqueue(new Callback<CommonResponse>() {
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    CommonResponse body = response.body();
                    if (body != null) {
                        CustomSnackBar.show(ResetPasswordActivity.this, layout, body.message, R.color.colorBribetecGreen);
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                ResetPasswordActivity.this.onBackPressed();
                            }
                        }, 1000);
                        return;
                    }
                    CustomSnackBar.show(ResetPasswordActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
                    return;
                }
                CommonResponse commonResponse = null;
                try {
                    commonResponse = new Gson().fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                } catch (JsonParseException e) {
                    // an empty or non-JSON body, such as a gateway's error page, gets the generic message
                }
                CustomSnackBar.show(ResetPasswordActivity.this, layout, commonResponse != null && commonResponse.message != null ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                // An expired session signs the user out and leaves the screen
                if (response.code() == 401) {
                    Global.logOut(ResetPasswordActivity.this);
                    // The same one-second delay lets the server's message be seen before the
                    // screen closes after logout.
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            ResetPasswordActivity.this.onBackPressed();
                        }
                    }, 1000);
                }
            }

            public void onFailure(Call<CommonResponse> call, Throwable t) {
                ProgressDialog.dismiss();
                if (t instanceof IOException) {
                    CustomSnackBar.show(ResetPasswordActivity.this, layout, "Internet connection appears to be offline.", R.color.colorRed);
                    return;
                }
                CustomSnackBar.show(ResetPasswordActivity.this, layout, "Some thing went wrong, please try again later.", R.color.colorRed);
            }
        });
    }
}
