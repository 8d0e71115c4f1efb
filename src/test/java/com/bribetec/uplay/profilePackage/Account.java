package com.bribetec.uplay.profilePackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import standin.Backend;
import standin.Phone;
import standin.Server;

/** The account screens as a user reaches them, shared by the account and settings tests. */
public final class Account {

    /** A new e-mail user kept by the stand-in backend (server state lasts for the JVM). */
    public static Backend.User user(String password) throws Exception {
        // Each call adds a new user to a list that lasts for the JVM, so every test builds its own
        // rather than sharing one.
        Backend.User user = new Backend.User();
        user.id = UUID.randomUUID().toString();
        user.email = "u" + user.id.substring(0, 8) + "@mail.example";
        user.firstName = "Ada";
        user.lastName = "Lovelace";
        user.type = "email";
        user.password = password;
        // The values are JSON strings, not numbers. A test that checks which settings are loaded
        // replaces them with values that differ from these.
        user.settings = "{\"news\":\"24\",\"radio\":\"20\",\"app_start\":\"0\"}";
        Server.start().backend.users.add(user);
        return user;
    }

    /** A Google account signed in on the phone, kept by Google's own library as its sign-in leaves it. */
    public static void googleAccountOnThePhone(String email) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"7\",\"email\":\"" + email
                + "\",\"givenName\":\"Grace\",\"familyName\":\"Hopper\",\"photoUrl\":\"https://images.example/grace.png\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"7\",\"grantedScopes\":[\"email\"]}");
        zzp.zzd(RuntimeEnvironment.getApplication()).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
    }

    /** Opens Profile from the drawer. */
    public static ProfileActivity profile(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        return AppRun.next(main, ProfileActivity.class);
    }

    /** Opens the sign-in screen from the app's start: drawer, Profile, Sign In. */
    public static SignInActivity signInScreen(MainActivity main) throws Exception {
        ProfileActivity profile = profile(main);
        AppRun.click(profile.findViewById(R.id.button_activity_profile_sign_in));
        return AppRun.next(profile, SignInActivity.class);
    }

    /** Types into the e-mail and password fields; gives the Sign In button. */
    public static View signIn(SignInActivity signIn, String email, String password) {
        type(signIn, R.id.edit_text_bribetec_email, email);
        type(signIn, R.id.edit_text_bribetec_password, password);
        return signIn.findViewById(R.id.button_bribetec_sign_in);
    }

    /** Starts the app and signs the user in with e-mail; gives the main screen. */
    public static MainActivity signedIn(Backend.User user) throws Exception {
        MainActivity main = AppRun.open(0);
        send(signIn(signInScreen(main), user.email, user.password));
        return main;
    }

    /**
     * Clicks a view whose action asks the backend and lets the answer arrive: a run's first HTTPS
     * call can take longer than the quiet second Phone.settle waits for.
     */
    public static void send(View view) throws Exception {
        Server server = Server.start();
        // The count is read before the click, so only a reply that arrives after this click ends
        // the wait.
        int answered = server.answered();
        view.performClick();
        // The wait ends on the first new reply or after 20 seconds. A timeout raises no error, and
        // settle runs either way.
        for (long end = System.currentTimeMillis() + 20000; server.answered() == answered && System.currentTimeMillis() < end; ) {
            // Runs what the network threads have posted to the main thread. The sleep gives those
            // threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Phone.settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the step, then lets the app and the servers answer until a snackbar that was not shown
     * before appears in any window (at most 20 seconds); gives its text, or null. The snackbar is
     * read as it appears, since the clock that the app's later steps move on would hide it.
     */
    public static String snackbar(Step step) throws Exception {
        // The last message goes first, as a user reads it: while one is shown, Material queues the
        // next snackbar with only a weak reference, and a garbage collection then drops it.
        for (int i = 0; i < 50 && !snackbars().isEmpty(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Taken after the drain above, so an older snackbar still on screen is never read as the
        // new one.
        Set<View> before = snackbars();
        step.run();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Runs the work the step posted before any window is searched.
            shadowOf(Looper.getMainLooper()).idle();
            for (View view : snackbars())
                if (!before.contains(view))
                    return ((TextView) view).getText().toString();
            // Moves the main looper's clock on by 20 ms, so steps the app has scheduled for later
            // also come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A null here makes the callers' assertEquals fail and show the expected message.
        return null;
    }

    /**
     * Searches every window's root, not only the activity's, so a snackbar is found even in a
     * dialog. A view is matched only by the Material snackbar_text id.
     */
    private static Set<View> snackbars() {
        Set<View> snackbars = new HashSet<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String window : windows.getViewRootNames())
            for (View view : all(windows.getRootView(window)))
                if (view.getId() == com.google.android.material.R.id.snackbar_text)
                    snackbars.add(view);
        return snackbars;
    }

    /** The view and all views under it. */
    public static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // Parent first, then each child's subtree in child order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    /** Lets the screens' delayed steps (a second after a message) run. */
    public static void afterSeconds(int seconds) {
        // Advances the main looper's clock by the whole span and runs everything that comes due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public interface Step {
        void run() throws Exception;
    }

    /** The app's message for an error reply that carries no message of the server's. */
    public static final String GENERIC = "Some thing went wrong, please try again later.";
    /** A gateway's error page, which is not JSON. */
    public static final String BAD_GATEWAY = "<html><body>502 Bad Gateway</body></html>";

    /** Runs the step while a gateway in front of the servers answers every request with the status and page. */
    public static void gateway(int status, String page, Step step) throws Exception {
        Server server = Server.start();
        // The page is set before the status.
        server.gatewayPage = page;
        server.gatewayStatus = status;
        try {
            step.run();
        } finally {
            // Only the status is put back to 0, even when the step throws. The page stays until
            // the next call replaces it.
            server.gatewayStatus = 0;
        }
    }

    /**
     * Runs the step while the stand-in servers can't be reached (the port closed, as if the phone
     * were offline), then lets them listen again.
     */
    public static void offline(Step step) throws Exception {
        ((Runnable) System.getProperties().get("standin.server")).run();
        try {
            step.run();
        } finally {
            // Runs even when the step fails, so the rest of the test reaches the servers again.
            System.getProperties().remove("standin.server");
            Server.start();
        }
    }
}
