/*
 * Tests the sign-in screen reached from the drawer through Profile: e-mail sign-in with the user's
 * settings, its field checks and server errors, Google and Facebook sign-in, and the
 * forgot-password mail whose link sets a new password. Google's and Facebook's own activities are
 * built by Robolectric from the intents the screen starts, and their results are fed back to it;
 * Phone.facebookLogin completes the Facebook side. Backend results are read from
 * Server.start().backend (users and outbox) and from its graph, and the app's saved state from
 * AppSharedPref. Each test makes its own users and e-mail addresses because server state lasts for
 * the JVM.
 */
package com.bribetec.uplay.profilePackage;

import static com.bribetec.uplay.profilePackage.Account.snackbar;
import static com.bribetec.uplay.profilePackage.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.utils.AppSharedPref;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Backend;
import standin.Graph;
import standin.Phone;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The Robolectric application whose shared preferences hold what sign-in saves; assertions
     * read them through AppSharedPref.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signsInWithEmailAndLoadsTheUsersSettings() throws Exception {
        Backend.User user = Account.user("password1");
        // These settings differ from Account.user's defaults, so the test shows they come from
        // this user's record: app_start "3", news "5" and radio "7" land in getAppStart,
        // getHomeNews and getHomeRadio.
        user.settings = "{\"news\":\"5\",\"radio\":\"7\",\"app_start\":\"3\"}";
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));

        Account.send(Account.signIn(signIn, user.email, user.password));

        assertEquals(user.id, AppSharedPref.getUserId(app));
        assertEquals("Ada", AppSharedPref.getUserFirstName(app));
        assertEquals("3", AppSharedPref.getAppStart(app));
        assertEquals("5", AppSharedPref.getHomeNews(app));
        assertEquals("7", AppSharedPref.getHomeRadio(app));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signInChecksTheFieldsInOrderThenShowsTheServersAndOfflineErrors() throws Exception {
        Backend.User user = Account.user("password1");
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));

        // An empty e-mail and "ada@" both fail before the "short" password is looked at, so the
        // e-mail is checked first.
        assertEquals("Invalid e-mail.", snackbar(() -> Account.signIn(signIn, "", "short").performClick()));
        assertEquals("Invalid e-mail.", snackbar(() -> Account.signIn(signIn, "ada@", "short").performClick()));
        // "  abcdefg " is 10 characters but only 7 without its spaces, and it fails, so spaces
        // don't count toward the minimum of 8.
        assertEquals("Password should contain at least 8 characters.", snackbar(() -> Account.signIn(signIn, user.email, "  abcdefg ").performClick()));
        // A well-formed wrong password passes the local checks and reaches the server, whose
        // refusal is shown.
        assertEquals("Invalid e-mail or password.", snackbar(() -> Account.signIn(signIn, user.email, "password2").performClick()));
        Account.offline(() -> assertEquals("Internet connection appears to be offline.", snackbar(() -> Account.signIn(signIn, user.email, user.password).performClick())));
        Account.gateway(502, Account.BAD_GATEWAY, () -> assertEquals(Account.GENERIC, snackbar(() -> Account.signIn(signIn, user.email, user.password).performClick())));
        // None of the failures above saved a user.
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
    }

    @Test
    public void googleStartsTheGoogleSignInWhoseFailureIsShown() throws Exception {
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));

        AppRun.click(signIn.findViewById(R.id.card_view_bribetec_google));
        // Without an account kept on the phone, the Google card starts Google's SignInHubActivity
        // for a result instead of calling the backend.
        ShadowActivity.IntentForResult google = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());

        // Google's own sign-in screen, with no Google service on this phone, answers "failed"
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, google.intent).setup().get();
        // The hub's own result code and intent are handed back to the sign-in screen as the result
        // of the request it started.
        assertEquals("Google sign in failed.", snackbar(() -> shadowOf(signIn).receiveResult(google.intent,
                shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent())));
        assertEquals(AppSharedPref.NONE, AppSharedPref.getUserId(app));
    }

    @Test
    public void aGoogleAccountOnThePhoneSignsInOnTheBackend() throws Exception {
        // The nanoTime part makes the address new on every run, so the backend user found below is
        // the one this test created.
        String email = "g" + System.nanoTime() + "@gmail.example";
        // With an account already kept by Google's library, the card signs in on the backend
        // directly; send waits for the server's answer.
        Account.googleAccountOnThePhone(email);
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));
        try {
            Account.send(signIn.findViewById(R.id.card_view_bribetec_google));
        } finally {
            // The kept account is cleared even when send throws, so later tests don't find a
            // Google account on the phone.
            zzp.zzd(app).clear();
        }

        // The backend user is found by e-mail; its type, first name and the saved photo URL come
        // from the Google account.
        Backend.User user = Server.start().backend.users.stream().filter(u -> u.email.equals(email)).findFirst().get();
        assertEquals("google", user.type);
        assertEquals("Grace", user.firstName);
        assertEquals(user.id, AppSharedPref.getUserId(app));
        assertEquals("https://images.example/grace.png", AppSharedPref.getUserImage(app));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void aFacebookLoginSignsInOnTheBackendWithTheBusinessId() throws Exception {
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));
        Graph.User person = Server.start().graph.newUser("Mark", "Twain");
        facebookLogin(signIn, person);

        // The backend e-mail is built from Graph.tokenForBusiness for the person's id plus
        // "@facebook.com", so the app signs in with the business id rather than the person's plain
        // id.
        String email = Graph.tokenForBusiness(person.id) + "@facebook.com";
        Backend.User user = Server.start().backend.users.stream().filter(u -> u.email.equals(email)).findFirst().get();
        assertEquals(Arrays.asList("facebook", "Mark", "Twain"), Arrays.asList(user.type, user.firstName, user.lastName));
        assertEquals(user.id, AppSharedPref.getUserId(app));
        assertNotEquals(AppSharedPref.NONE, AppSharedPref.getUserToken(app));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void aFacebookLoginKeptFromAnEarlierTrySignsInWhenTappedAgain() throws Exception {
        MainActivity main = AppRun.open(0);
        // logged in to Facebook in the app on an earlier try whose sign-in did not finish; the SDK keeps it
        Graph.User person = Server.start().graph.newUser("Mark", "Twain");
        Phone.facebookLogin(person);
        Phone.settle();
        SignInActivity signIn = Account.signInScreen(main);

        // Tapping Facebook again with the login kept from the earlier try still saves the business
        // e-mail and finishes the screen.
        facebookLogin(signIn, person);
        assertEquals(Graph.tokenForBusiness(person.id) + "@facebook.com", AppSharedPref.getUserEmail(app));
        assertTrue(signIn.isFinishing());
    }

    /** Taps Facebook, and the person logs in on Facebook's screen. */
    private static void facebookLogin(SignInActivity signIn, Graph.User person) throws Exception {
        AppRun.click(signIn.findViewById(R.id.card_view_bribetec_facebook));
        ShadowActivity.IntentForResult facebook = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The request code must be Facebook's login offset, or the SDK's callback manager does not
        // route the result back to the login.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), facebook.requestCode);
        ActivityController<FacebookActivity> login = Robolectric.buildActivity(FacebookActivity.class, facebook.intent);
        shadowOf(login.get()).setCallingActivity(signIn.getComponentName()); // started for a result
        // After setup FacebookActivity stays open, waiting for the person to log in.
        assertFalse(login.setup().get().isFinishing());

        Phone.facebookLogin(person);
        // Settles up to ten times until the sign-in screen finishes; if it never does, the
        // caller's isFinishing assertion reports it.
        for (int i = 0; i < 10 && !signIn.isFinishing(); i++)
            Phone.settle();
    }

    @Test
    public void forgotPasswordMailsALinkThatSetsANewPassword() throws Exception {
        Backend.User user = Account.user("password1");
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));

        assertEquals("A reset link has been sent to your e-mail.", snackbar(() -> forgotPassword(signIn, user.email).performClick()));
        // The reset mail sent to this user is taken from the outbox, and the first https link in
        // its text is opened.
        Backend.Mail mail = Server.start().backend.outbox.stream().filter(m -> m.to.equals(user.email)).findFirst().get();
        Matcher link = Pattern.compile("https://\\S+").matcher(mail.text);
        assertTrue(link.find());
        ResetPasswordActivity reset = resetScreen(link.group());
        assertEquals("Your password has been reset.", snackbar(() -> setNewPassword(reset, "newpassword1", "newpassword1").performClick()));
        Account.afterSeconds(1);
        assertTrue(reset.isFinishing());

        // Signing in on the same, still-open sign-in screen with the new password now gives the
        // user's id.
        Account.send(Account.signIn(signIn, user.email, "newpassword1"));
        assertEquals(user.id, AppSharedPref.getUserId(app));
    }

    @Test
    public void resetChecksTheMailAndTheNewPasswordAndRefusesAnUnknownLink() throws Exception {
        SignInActivity signIn = Account.signInScreen(AppRun.open(0));
        // An address with no account is refused by the server, then the same request is tried
        // offline and behind a 502 gateway.
        assertEquals("No account is registered with this e-mail.", snackbar(() -> forgotPassword(signIn, "nobody@mail.example").performClick()));
        Account.offline(() -> assertEquals("Internet connection appears to be offline.", snackbar(() -> forgotPassword(signIn, "nobody@mail.example").performClick())));
        Account.gateway(502, Account.BAD_GATEWAY, () -> assertEquals(Account.GENERIC, snackbar(() -> forgotPassword(signIn, "nobody@mail.example").performClick())));

        // A link the backend never issued still opens the reset screen, which hides the
        // current-password field in this mode.
        ResetPasswordActivity reset = resetScreen("https://backend.example/reset/unknown");
        assertEquals(View.GONE, reset.findViewById(R.id.edit_text_bribetec_current_password).getVisibility());
        // " abc1234 " is 7 characters without its spaces, so it fails the length check before the
        // confirm check; "Newpassword1" differs only in case and fails the confirm check; only a
        // matching pair reaches the server, which refuses the unknown link.
        assertEquals("Password should contain at least 8 characters.", snackbar(() -> setNewPassword(reset, " abc1234 ", " abc1234 ").performClick()));
        assertEquals("Invalid confirm password.", snackbar(() -> setNewPassword(reset, "newpassword1", "Newpassword1").performClick()));
        assertEquals("This reset link is invalid or has been used.", snackbar(() -> setNewPassword(reset, "newpassword1", "newpassword1").performClick()));
        Account.offline(() -> assertEquals("Internet connection appears to be offline.", snackbar(() -> setNewPassword(reset, "newpassword1", "newpassword1").performClick())));
        Account.gateway(502, Account.BAD_GATEWAY, () -> assertEquals(Account.GENERIC, snackbar(() -> setNewPassword(reset, "newpassword1", "newpassword1").performClick())));
    }

    /** Opens the forgot-password dialog and types the e-mail; gives its OK button. */
    private static View forgotPassword(SignInActivity signIn, String email) throws Exception {
        AppRun.click(signIn.findViewById(R.id.text_view_bribetec_forgot_password));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every EditText under the dialog's decor view gets the e-mail, so the field is found
        // without knowing its id.
        Account.all(dialog.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText)
                .forEach(v -> ((EditText) v).setText(email));
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens a link as the phone would: the activity the manifest's VIEW filter resolves it to. */
    private ResetPasswordActivity resetScreen(String link) throws Exception {
        // ACTION_VIEW with the browsable category is how a browser opens a link; resolving it
        // checks that the manifest's filter sends such links to ResetPasswordActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ResetPasswordActivity.class.getName(), resolved.activityInfo.name);
        // The class is set so the intent is explicit for buildActivity, and settle lets the screen
        // finish loading.
        view.setClassName(app, resolved.activityInfo.name);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, view).setup().get();
        Phone.settle();
        return reset;
    }

    /**
     * Fills the new and confirm password fields and returns the button unclicked, so the caller
     * can click it inside a snackbar step.
     */
    private static View setNewPassword(ResetPasswordActivity reset, String password, String confirm) {
        type(reset, R.id.edit_text_bribetec_password, password);
        type(reset, R.id.edit_text_bribetec_confirm_password, confirm);
        return reset.findViewById(R.id.button_bribetec_reset_password);
    }
}
