package com.bribetec.uplay.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialogs with a message and one or two buttons; the listener hears which button was
 * pressed.
 */
public class MessageDialog {

    /**
     * A message with a single button, which calls positiveClicked.
     */
    public static void show(Context context, String message, String positive,
                            final MessageDialogListener listener) {
        // With no negative button, Back or a tap outside still closes the dialog, and the listener
        // then hears nothing.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> listener.positiveClicked())
                .show();
    }

    /**
     * A titled message with a positive and a negative button.
     */
    public static void show(Context context, String title, String message, String positive,
                            String negative, final MessageDialogListener listener) {
        // Back or a tap outside dismisses without calling either listener method.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> listener.positiveClicked())
                .setNegativeButton(negative, (dialog, which) -> listener.negativeClicked())
                .show();
    }

    /**
     * Both methods must be implemented, though the one-button show only ever calls
     * positiveClicked.
     */
    public interface MessageDialogListener {
        void positiveClicked();

        void negativeClicked();
    }
}
