/*
 * Shows a form that either registers a new account or, when the starting Intent carries any
 * extras, edits the stored user's first and last name. onCreate picks the mode, binds the views
 * and calls setupUI, which in edit mode hides the password fields and pre-fills the form from
 * AppSharedPref. A tap on the register button runs validate, which checks the fields for the
 * current mode and then calls either signUp or update. Both post a Retrofit call through
 * ApiService.service and report the outcome in a CustomSnackBar on the root layout. The toolbar
 * back button, the sign-in link and system back all close the screen through onBackPressed with a
 * slide animation.
 */
package com.bribetec.uplay.profilePackage;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bribetec.uplay.R;
import com.bribetec.uplay.dialogs.ProgressDialog;
import com.bribetec.uplay.services.network.ApiService;
import com.bribetec.uplay.services.responses.CommonResponse;
import com.bribetec.uplay.utils.AppSharedPref;
import com.bribetec.uplay.utils.CustomSnackBar;
import com.bribetec.uplay.utils.Global;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * An {@link AppCompatActivity} subclass.
 * this activity have a register form.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate, before setupUI runs, and read by setupUI and validate; true means
     * edit-profile mode, false means registration.
     */
    private boolean isUpdate = false;

    private TextView textViewToolBar;
    private ImageButton imageButtonToolBarLeft;
    private View layout;
    private LinearLayout layoutHaveAccount;
    private TextInputEditText editTextFirstName;
    private TextInputEditText editTextLastName;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextPassword;
    private TextInputEditText editTextConfirmPassword;
    private Button buttonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

            // getSupportActionBar returns null when the theme has no action bar, and
            // requireNonNull then throws; the layout supplies its own toolbar views.
            Objects.requireNonNull(getSupportActionBar()).hide();

        // Any extras switch to edit mode, whatever their keys or values; the extras themselves are
        // never read.
        if (getIntent().getExtras() != null) {
            isUpdate = true;
        }

        textViewToolBar = findViewById(R.id.text_view_tool_bar);
        imageButtonToolBarLeft = findViewById(R.id.image_button_tool_bar_left);
        layout = findViewById(R.id.layout_bribetec_sign_up);
        layoutHaveAccount = findViewById(R.id.layout_bribetec_have_account);
        editTextFirstName = findViewById(R.id.edit_text_bribetec_first_name);
        editTextLastName = findViewById(R.id.edit_text_bribetec_last_name);
        editTextEmail = findViewById(R.id.edit_text_bribetec_email);
        editTextPassword = findViewById(R.id.edit_text_bribetec_password);
        editTextConfirmPassword = findViewById(R.id.edit_text_bribetec_confirm_password);
        buttonRegister = findViewById(R.id.button_bribetec_register);

        // The activity listens to all three clickable views, and onClick tells them apart by view
        // id.
        imageButtonToolBarLeft.setOnClickListener(this);
        findViewById(R.id.text_view_bribetec_sign_in).setOnClickListener(this);
        buttonRegister.setOnClickListener(this);

        // setupUI must run after isUpdate is set and the views are bound, because it reads both.
        setupUI();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing transition slides the screen out to the right, the
        // mirror of the forward slide_in_from_right used when opening screens.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_button_tool_bar_left:
            // The toolbar back button and the sign-in link fall through to the same branch, so
            // both simply close this screen.
            case R.id.text_view_bribetec_sign_in:
                onBackPressed();
                break;
            case R.id.button_bribetec_register:
                validate();
                break;
        }
    }


    private void setupUI() {
        textViewToolBar.setTextColor(ContextCompat.getColor(this, R.color.colorBribetecGray));
        imageButtonToolBarLeft.setColorFilter(ContextCompat.getColor(this, R.color.colorBribetecGray));

        if (isUpdate) {
            textViewToolBar.setText(R.string.edit_profile);
            buttonRegister.setText(R.string.update);
            // The password fields are only hidden; validate still reads their text but ignores it
            // in the edit branch.
            editTextPassword.setVisibility(View.GONE);
            editTextConfirmPassword.setVisibility(View.GONE);
            layoutHaveAccount.setVisibility(View.GONE);

            // The email is shown but locked, since update sends only the two names; its value
            // comes from the stored preferences.
            editTextEmail.setEnabled(false);
            editTextEmail.setTextColor(getResources().getColor(R.color.colorBribetecGray80));

            editTextEmail.setText(AppSharedPref.getUserEmail(this));
            editTextFirstName.setText(AppSharedPref.getUserFirstName(this));
            editTextLastName.setText(AppSharedPref.getUserLastName(this));
        } else
            textViewToolBar.setText(R.string.register);
    }


    private void validate() {
        // Trimming makes input of only spaces count as empty; requireNonNull throws if a field has
        // no Editable.
        String firstName = Objects.requireNonNull(editTextFirstName.getText()).toString().trim();
        String lastName = Objects.requireNonNull(editTextLastName.getText()).toString().trim();
        String email = Objects.requireNonNull(editTextEmail.getText()).toString().trim();
        String password = Objects.requireNonNull(editTextPassword.getText()).toString().trim();
        String confirmPassword = Objects.requireNonNull(editTextConfirmPassword.getText()).toString().trim();

        // Edit mode checks only the two names, in order, so only the first failure is shown.
        if (isUpdate) {
            if (TextUtils.isEmpty(firstName))
                CustomSnackBar.show(this, layout, "Invalid first name.", R.color.colorRed);
            else if (TextUtils.isEmpty(lastName))
                CustomSnackBar.show(this, layout, "Invalid last name.", R.color.colorRed);
            else update(firstName, lastName);
        } else {
            // Checks run in order and stop at the first failure; a typed password "  abcdefg "
            // trims to "abcdefg", 7 characters, so it is rejected before the confirm comparison is
            // reached.
            if (TextUtils.isEmpty(firstName))
                CustomSnackBar.show(this, layout, "Invalid first name.", R.color.colorRed);
            else if (TextUtils.isEmpty(lastName))
                CustomSnackBar.show(this, layout, "Invalid last name.", R.color.colorRed);
            else if (TextUtils.isEmpty(email))
                CustomSnackBar.show(this, layout, "Invalid e-mail.", R.color.colorRed);
            else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                CustomSnackBar.show(this, layout, "Invalid e-mail.", R.color.colorRed);
            else if (password.length() < 8)
                CustomSnackBar.show(this, layout, "Password should contain at least 8 characters.", R.color.colorRed);
            else if (!password.equals(confirmPassword))
                CustomSnackBar.show(this, layout, "Invalid confirm password.", R.color.colorRed);
            else signUp(firstName, lastName, email, password);
        }
    }


    private void signUp(String firstName, String lastName, String email, String password) {

        // The dialog is shown before enqueue and dismissed first in each callback, so every
        // outcome removes it.
        ProgressDialog.show(this, R.color.colorWhite, R.color.colorBribetecGray);
        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // or onFailure on the main thread, so the callbacks can touch views directly.
        ApiService.service.signUp(email, firstName, lastName, password).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

                ProgressDialog.dismiss();
                // isSuccessful means an HTTP 2xx status; a 2xx reply with no body leaves
                // response.body() null and takes the generic error branch.
                if (response.isSuccessful()) {
                    CommonResponse commonResponse = response.body();
                    if (commonResponse != null) {
                        editTextFirstName.clearFocus();
                        editTextLastName.clearFocus();
                        editTextEmail.clearFocus();
                        editTextPassword.clearFocus();
                        editTextConfirmPassword.clearFocus();

                        // After success every input and the button are disabled so the form cannot
                        // be sent again; the user leaves through the snackbar's OK action, which
                        // calls onBackPressed.
                        editTextFirstName.setEnabled(false);
                        editTextLastName.setEnabled(false);
                        editTextEmail.setEnabled(false);
                        editTextPassword.setEnabled(false);
                        editTextConfirmPassword.setEnabled(false);
                        buttonRegister.setEnabled(false);

                        CustomSnackBar.show(SignUpActivity.this, layout, commonResponse.message,
                                R.color.colorBribetecGreen, "OK", R.color.colorBribetecGray, SignUpActivity.this::onBackPressed);

                    } else {
                        CustomSnackBar.show(SignUpActivity.this, layout, "Some thing went wrong, please try again later.",
                                R.color.colorRed);
                    }
                } else {
                    // Error replies with a JSON body of the same CommonResponse shape have their
                    // message shown; an empty or non-JSON body gets the generic message.
                    Gson gson = new Gson();
                    CommonResponse commonResponse = null;
                    try {
                        commonResponse = gson.fromJson(Objects.requireNonNull(response.errorBody()).charStream(), CommonResponse.class);
                    } catch (JsonParseException e) {
                        // not JSON, such as a gateway's error page
                    }
                    // A JSON error body without a message field parses but leaves message null, so
                    // it also gets the generic text.
                    CustomSnackBar.show(SignUpActivity.this, layout, commonResponse != null && commonResponse.message != null
                            ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {

                ProgressDialog.dismiss();
                // IOException covers transport failures such as no connectivity or a timeout; any
                // other throwable gets the generic text.
                if (t instanceof IOException)
                    CustomSnackBar.show(SignUpActivity.this, layout, "Internet connection appears to be offline.",
                            R.color.colorRed);
                else
                    CustomSnackBar.show(SignUpActivity.this, layout, "Some thing went wrong, please try again later.",
                            R.color.colorRed);
            }
        });
    }


    /**
     * Sends the stored token and user id with the new names; only the names change, the email is
     * never sent.
     */
    private void update(String firstName, String lastName) {

        ProgressDialog.show(this, R.color.colorWhite, R.color.colorBribetecGray);
        ApiService.service.update(AppSharedPref.getUserToken(this), AppSharedPref
                .getUserId(this), firstName, lastName).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

                ProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    CommonResponse commonResponse = response.body();
                    if (commonResponse != null) {
                        // Preferences are written only after the server accepts the change, so a
                        // failed call leaves the stored names as they were.
                        AppSharedPref.setUserFirstName(SignUpActivity.this, firstName);
                        AppSharedPref.setUserLastName(SignUpActivity.this, lastName);

                        SignUpActivity.this.onBackPressed();
                    } else {
                        CustomSnackBar.show(SignUpActivity.this, layout, "Some thing went wrong, please try again later.",
                                R.color.colorRed);
                    }
                } else {
                    Gson gson = new Gson();
                    CommonResponse commonResponse = null;
                    try {
                        commonResponse = gson.fromJson(Objects.requireNonNull(response.errorBody())
                                .charStream(), CommonResponse.class);
                    } catch (JsonParseException e) {
                        // not JSON, such as a gateway's error page
                    }
                    CustomSnackBar.show(SignUpActivity.this, layout, commonResponse != null && commonResponse.message != null
                            ? commonResponse.message : "Some thing went wrong, please try again later.", R.color.colorRed);
                    // On 401 the server's message is shown first, then Global.logOut runs, and the
                    // screen closes 1000 ms later on the main thread so the snackbar is briefly
                    // visible.
                    if (response.code() == 401) {
                        Global.logOut(SignUpActivity.this);
                        new Handler().postDelayed(SignUpActivity.this::onBackPressed, 1000);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {

                ProgressDialog.dismiss();
                if (t instanceof IOException)
                    CustomSnackBar.show(SignUpActivity.this, layout, "Internet connection appears to be offline.",
                            R.color.colorRed);
                else
                    CustomSnackBar.show(SignUpActivity.this, layout, "Some thing went wrong, please try again later.",
                            R.color.colorRed);
            }
        });
    }

}
