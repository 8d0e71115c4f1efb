/*
 * Shows a Snackbar on the given view with white text and a caller-chosen background colour
 * resource. One overload shows a message for a long duration; the other stays until dismissed and
 * carries an action button whose tap calls the supplied listener.
 */
package com.bribetec.uplay.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.bribetec.uplay.R;
import com.google.android.material.snackbar.Snackbar;

public class CustomSnackBar {
    public static void show(Context context, View view, String message,
                            @ColorRes int color) {
        // The color argument is a resource id and is resolved to a colour value through the
        // context here.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                .setBackgroundTint(ContextCompat.getColor(context, color));
        snackbar.show();
    }

    public static void show(Context context, View view, String message,
                            @ColorRes int color, String actionText,
                            @ColorRes int actionColor,
                            final CustomSnackBarListener listener) {
        // LENGTH_INDEFINITE keeps the bar showing until it is dismissed, for example by tapping
        // the action, which runs listener.clicked(); a null listener would only fail at that tap.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                .setBackgroundTint(ContextCompat.getColor(context, color))
                .setActionTextColor(ContextCompat.getColor(context, actionColor))
                .setAction(actionText, v -> listener.clicked());
        snackbar.show();
    }

    public interface CustomSnackBarListener {
        void clicked();
    }
}
