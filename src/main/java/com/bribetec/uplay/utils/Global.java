package com.bribetec.uplay.utils;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * App-wide state and actions.
 */
public class Global {
    /**
     * Set to true where the home settings may have changed (the settings screen, sign-in), so the
     * home screen knows to load again.
     */
    public static boolean IS_HOME_REFRESH;

    /**
     * Signs the user out on this device by clearing everything AppSharedPref stores, so the user
     * id reads as AppSharedPref.NONE afterwards, and signs out of Google and Facebook, so that the
     * next sign-in with either asks for an account again. The server is not told.
     */
    public static void logOut(Context context) {
        // Local data is cleared first and does not wait on either sign-out, so the user id reads
        // as NONE as soon as this returns.
        AppSharedPref.clearAll(context);
        // signOut returns a Task that is not awaited, so the Google sign-out may finish after this
        // method returns.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        LoginManager.getInstance().logOut();
    }
}
