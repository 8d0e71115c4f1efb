/*
 * Drives the Profile screen under Robolectric as a user would, with Account's helpers opening
 * screens, signing in against the backend kept by Server and catching each new snackbar. The tests
 * cover the signed-out and signed-in layouts, the sign-out confirmation that also clears the
 * Google and Facebook sessions, a refused session that signs the user out, and the Change Password
 * screen's field checks and server errors. Each test makes its own user with a random id because
 * the server's users last for the JVM. What the app saved is read back through AppSharedPref on
 * the shared application.
 */
package com.bribetec.uplay.profilePackage;

import static com.bribetec.uplay.profilePackage.Account.snackbar;
import static com.bribetec.uplay.profilePackage.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.utils.AppSharedPref;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The Robolectric application whose shared preferences the app writes the signed-in user to;
     * the assertions read them through AppSharedPref.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsSignInThenTheDetailsFromTheServerAndSignsOutAfterAsking() throws Exception {
        // Profile is first opened before any user exists, so it shows only the Sign In button and
        // hides the details.
        MainActivity main = AppRun.open(0);
        ProfileActivity profile = Account.profile(main);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.button_activity_profile_sign_in).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_activity_profile_details).getVisibility());

        Backend.User user = Account.user("password1");
        AppRun.click(profile.findViewById(R.id.button_activity_profile_sign_in));
        // The sign-in screen is built here from the intent Profile started, not with
        // Account.signInScreen, so its controller is kept and the activity can be destroyed once
        // sign-in finishes it.
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        Account.send(Account.signIn(signIn.get(), user.email, user.password));
        signIn.destroy(); // finished, as the phone destroys it
        user.firstName = "Grace"; // changed on the server since
        // Opening Profile again shows "Grace", not the "Ada" the user signed in with, so both the
        // screen and AppSharedPref hold what the server sends now rather than what sign-in saved.
        profile = Account.profile(main);
        assertEquals(View.GONE, profile.findViewById(R.id.button_activity_profile_sign_in).getVisibility());
        assertEquals(Arrays.asList("Grace", "Lovelace", user.email), AppRun.texts(profile.findViewById(R.id.layout_activity_profile_details)));
        assertEquals("Grace", AppSharedPref.getUserFirstName(app));

        View signOut = profile.findViewById(R.id.layout_activity_profile_sign_out);
        AppRun.click(signOut);
        // Sign Out first raises this confirmation dialog; nothing is cleared until one of its
        // buttons is chosen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to sign out?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        AppRun.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(user.id, AppSharedPref.getUserId(app));
        // A Google account, a Facebook token and a Facebook profile are put in place before
        // confirming, so the positive answer can be seen to clear all three along with the app's
        // own user id.
        Account.googleAccountOnThePhone("grace@gmail.example");
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "12", null, null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("12", "Mark", null, "Twain", "Mark Twain", null));
        AppRun.click(signOut);
        AppRun.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming resets the id to AppSharedPref.NONE and finishes Profile.
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
        assertTrue(profile.isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
    }

    @Test
    public void anExpiredSessionSignsOut() throws Exception {
        MainActivity main = Account.signedIn(Account.user("password1"));
        // The server refuses this token, so the first backend call that sends it should end the
        // session.
        AppSharedPref.setUserToken(app, "expired");

        // A one-element array lets the lambda hand back the activity it builds, since a local
        // captured by a lambda must be effectively final.
        ProfileActivity[] opened = new ProfileActivity[1];
        assertEquals("Your session has expired, please sign in again.", snackbar(() -> {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
            // The activity is built inside the step so that the snackbar it raises while loading
            // is new to Account.snackbar and gets caught.
            opened[0] = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        }));
        ProfileActivity profile = opened[0];
        // After the message the saved id is gone and the same screen falls back to its signed-out
        // layout.
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.button_activity_profile_sign_in).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_activity_profile_details).getVisibility());
    }

    @Test
    public void aRefusalWithoutABodyShowsTheGenericMessageAndStillSignsOut() throws Exception {
        MainActivity main = Account.signedIn(Account.user("password1"));
        // Every request answers 401 with an empty page; with no server message the generic text is
        // shown, and the 401 alone still clears the saved user.
        Account.gateway(401, "", () -> assertEquals(Account.GENERIC, snackbar(() -> {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
            Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        })));
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
    }

    @Test
    public void changesThePassword() throws Exception {
        Backend.User user = Account.user("password1");
        ResetPasswordActivity change = changeScreen(user);
        // The tool bar title shows that ResetPasswordActivity, reached from Profile, is in its
        // change mode.
        assertEquals("Change Password", ((TextView) change.findViewById(R.id.text_view_tool_bar)).getText().toString());

        assertEquals("Your password has been changed.", snackbar(() -> change(change, "password1", "password2", "password2").performClick()));
        // The server now keeps the new password.
        assertEquals("password2", user.password);
        // The screen finishes a second after its message, so the main looper's clock is moved one
        // second before checking.
        Account.afterSeconds(1);
        assertTrue(change.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsInOrderThenTheServersErrors() throws Exception {
        Backend.User user = Account.user("password1");
        ResetPasswordActivity change = changeScreen(user);
        // Each row holds current, new and confirm passwords and the expected message. In row one,
        // " passwd1 " is 9 characters but 7 without its spaces and still fails, so spaces aren't
        // counted; its "short" new password is not the one reported, so the current password is
        // checked first. Row two's " abc1234 " fails the same way. Row three differs only in the
        // P's case, so the confirm check is case-sensitive.
        String[][] cases = {
                {" passwd1 ", "short", "other", "Current Password should contain at least 8 characters."},
                {"password1", " abc1234 ", "other", "New Password should contain at least 8 characters."},
                {"password1", "password2", "Password2", "Invalid confirm password."}};
        for (String[] c : cases) {
            assertEquals(c[3], snackbar(() -> change(change, c[0], c[1], c[2]).performClick()));
        }

        // These fields pass the local checks, so the server's refusal of a wrong current password
        // is what gets shown.
        assertEquals("The current password is wrong.", snackbar(() -> change(change, "password9", "password2", "password2").performClick()));
        Account.offline(() -> assertEquals("Internet connection appears to be offline.", snackbar(() -> change(change, "password1", "password2", "password2").performClick())));
        // A 502 with an HTML page, which is not JSON, gives the generic message.
        Account.gateway(502, Account.BAD_GATEWAY, () -> assertEquals(Account.GENERIC, snackbar(() -> change(change, "password1", "password2", "password2").performClick())));
        // With a refused token, the change also ends the session; the server's password is still
        // password1 after every try above.
        AppSharedPref.setUserToken(app, "expired");
        assertEquals("Your session has expired, please sign in again.", snackbar(() -> change(change, "password1", "password2", "password2").performClick()));
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
        assertEquals("password1", user.password);
        Account.afterSeconds(1);
        assertTrue(change.isFinishing());
    }

    /** Signs in, then Profile's Change Password. */
    private static ResetPasswordActivity changeScreen(Backend.User user) throws Exception {
        // Signs in the given user from a fresh start of the app, then opens Profile from the
        // drawer.
        ProfileActivity profile = Account.profile(Account.signedIn(user));
        AppRun.click(profile.findViewById(R.id.layout_activity_profile_change_password));
        return AppRun.next(profile, ResetPasswordActivity.class);
    }

    /**
     * Fills all three fields and returns the Change Password button unclicked, so the caller can
     * click it inside a snackbar step.
     */
    private static View change(ResetPasswordActivity change, String current, String password, String confirm) {
        type(change, R.id.edit_text_bribetec_current_password, current);
        type(change, R.id.edit_text_bribetec_password, password);
        type(change, R.id.edit_text_bribetec_confirm_password, confirm);
        return change.findViewById(R.id.button_bribetec_reset_password);
    }
}
