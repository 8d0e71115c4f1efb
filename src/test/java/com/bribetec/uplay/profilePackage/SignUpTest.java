/*
 * Drives the sign-up screen under Robolectric in its two uses: registering a new account, reached
 * from the sign-in screen, and editing a signed-in user's names, reached from Profile's Edit
 * Profile row. Both end in SignUpActivity. The tests fill the fields through register or rename,
 * which type the values and return the register button without clicking it. Each click runs inside
 * Account.snackbar or is passed to Account.send. Outcomes are checked against the backend user
 * list from Server.start(), the AppSharedPref values and whether the activity is finishing.
 */
package com.bribetec.uplay.profilePackage;

import static com.bribetec.uplay.profilePackage.Account.snackbar;
import static com.bribetec.uplay.profilePackage.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.R;
import com.bribetec.uplay.utils.AppSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import standin.Backend;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Application context used to read the AppSharedPref values that the edit tests check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersANewAccount() throws Exception {
        SignUpActivity signUp = registerScreen();
        // The first 8 characters of a random UUID make an e-mail that no account created earlier
        // in the run holds, so the server should accept it.
        String email = "g" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";

        assertEquals("Registration successful. Please sign in.", snackbar(() -> register(signUp, "Grace", "Hopper", email, "password1", "password1").performClick()));
        // Finds the stored account by e-mail; get() throws NoSuchElementException if the
        // registration never reached the backend, which fails the test.
        Backend.User user = Server.start().backend.users.stream().filter(u -> u.email.equals(email)).findFirst().get();
        // Checks four stored fields in one assert: both names, the type "email", and the password
        // as it was typed.
        assertEquals("Grace Hopper email password1", user.firstName + " " + user.lastName + " " + user.type + " " + user.password);
        // After a successful registration the button is expected to be disabled, so the form can't
        // be sent again.
        assertFalse(signUp.findViewById(R.id.button_bribetec_register).isEnabled());
        // Only the snackbar's action closes the screen, so isFinishing is checked after that click
        // and not after the registration itself.
        AppRun.click(signUp.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action));
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void registerChecksTheFieldsInOrderThenShowsTheServersAndOfflineErrors() throws Exception {
        // An account that already exists on the backend; its e-mail supplies the duplicate case
        // below.
        Backend.User taken = Account.user("password1");
        SignUpActivity signUp = registerScreen();
        // Each row holds first name, last name, e-mail, password, confirmation and the expected
        // message. A row fills valid values only up to the field under test, so the rows fix the
        // order of the checks. "  abcdefg " is 10 characters long but must fail, because trimmed
        // it has 7. The last row's confirmation differs only in case, so the comparison is
        // case-sensitive.
        String[][] cases = {
                {"", "", "", "", "", "Invalid first name."},
                {"Grace", " ", "", "", "", "Invalid last name."},
                {"Grace", "Hopper", "", "", "", "Invalid e-mail."},
                {"Grace", "Hopper", "grace@", "", "", "Invalid e-mail."},
                {"Grace", "Hopper", "grace@mail.example", "  abcdefg ", "  abcdefg ", "Password should contain at least 8 characters."},
                {"Grace", "Hopper", "grace@mail.example", "password1", "Password1", "Invalid confirm password."}};
        for (String[] c : cases) {
            // The same activity serves every row; register overwrites all five fields each time,
            // so text from the previous row can't carry over.
            assertEquals(c[5], snackbar(() -> register(signUp, c[0], c[1], c[2], c[3], c[4]).performClick()));
        }

        // This input passes every local check, so the message shown is the server's answer for a
        // registered e-mail.
        assertEquals("This e-mail is already registered.", snackbar(() -> register(signUp, "Grace", "Hopper", taken.email, "password1", "password1").performClick()));
        Account.offline(() -> assertEquals("Internet connection appears to be offline.", snackbar(() -> register(signUp, "Grace", "Hopper", "grace@mail.example", "password1", "password1").performClick())));
        // A 502 answer with the Account.BAD_GATEWAY body must show the Account.GENERIC message.
        Account.gateway(502, Account.BAD_GATEWAY, () -> assertEquals(Account.GENERIC, snackbar(() -> register(signUp, "Grace", "Hopper", "grace@mail.example", "password1", "password1").performClick())));
    }

    @Test
    public void editsTheProfileNames() throws Exception {
        Backend.User user = Account.user("password1");
        // In edit mode SignUpActivity is titled "Edit Profile" and shows the current e-mail in a
        // disabled field.
        SignUpActivity edit = editScreen(user);
        assertEquals("Edit Profile", ((TextView) edit.findViewById(R.id.text_view_tool_bar)).getText().toString());
        EditText email = edit.findViewById(R.id.edit_text_bribetec_email);
        assertEquals(user.email, email.getText().toString());
        assertFalse(email.isEnabled());

        // Passes the register button to Account.send, then checks the backend record, both saved
        // names and the closing of the screen.
        Account.send(rename(edit, "Grace", "Hopper"));

        assertEquals("Grace Hopper", user.firstName + " " + user.lastName);
        assertEquals("Grace", AppSharedPref.getUserFirstName(app));
        assertEquals("Hopper", AppSharedPref.getUserLastName(app));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editChecksTheNamesAndAnExpiredSessionSignsOut() throws Exception {
        Backend.User user = Account.user("password1");
        SignUpActivity edit = editScreen(user);

        assertEquals("Invalid first name.", snackbar(() -> rename(edit, " ", "").performClick()));
        assertEquals("Invalid last name.", snackbar(() -> rename(edit, "Grace", " ").performClick()));
        Account.offline(() -> assertEquals("Internet connection appears to be offline.", snackbar(() -> rename(edit, "Grace", "Hopper").performClick())));
        Account.gateway(502, Account.BAD_GATEWAY, () -> assertEquals(Account.GENERIC, snackbar(() -> rename(edit, "Grace", "Hopper").performClick())));

        // Replacing the saved token with "expired" makes the next request fail as an expired
        // session.
        AppSharedPref.setUserToken(app, "expired");
        assertEquals("Your session has expired, please sign in again.", snackbar(() -> rename(edit, "Grace", "Hopper").performClick()));
        // The stored user id is cleared to AppSharedPref.NONE, which signs the user out.
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
        // The rejected request left the backend name at its earlier value.
        assertEquals("Ada", user.firstName);
        // The screen closes only after a delay, so the clock is moved on one second before
        // isFinishing is checked.
        Account.afterSeconds(1);
        assertTrue(edit.isFinishing());
    }

    /**
     * Opens sign-in from the main screen, taps the register link, and takes the SignUpActivity
     * that sign-in started.
     */
    private static SignUpActivity registerScreen() throws Exception {
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));
        AppRun.click(signIn.findViewById(R.id.text_view_bribetec_register));
        return AppRun.next(signIn, SignUpActivity.class);
    }

    /** Signs in, then Profile's Edit Profile. */
    private static SignUpActivity editScreen(Backend.User user) throws Exception {
        ProfileActivity profile = Account.profile(Account.signedIn(user));
        AppRun.click(profile.findViewById(R.id.layout_activity_profile_edit_profile));
        return AppRun.next(profile, SignUpActivity.class);
    }

    /**
     * Fills the credentials and then the names through rename, in that order. It returns the
     * button without clicking it, so each caller picks how the click is made.
     */
    private static View register(SignUpActivity signUp, String first, String last, String email, String password, String confirm) {
        type(signUp, R.id.edit_text_bribetec_email, email);
        type(signUp, R.id.edit_text_bribetec_password, password);
        type(signUp, R.id.edit_text_bribetec_confirm_password, confirm);
        return rename(signUp, first, last);
    }

    /**
     * Sets only the two name fields; the edit tests call it alone because the e-mail field is
     * disabled there.
     */
    private static View rename(SignUpActivity signUp, String first, String last) {
        type(signUp, R.id.edit_text_bribetec_first_name, first);
        type(signUp, R.id.edit_text_bribetec_last_name, last);
        return signUp.findViewById(R.id.button_bribetec_register);
    }
}
