/*
 * Builds and shows a new e-mail prompt on each call, keeping no state between calls.
 */
package com.bribetec.uplay.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for an e-mail address, for the password reset mail. OK hands the trimmed text to the
 * listener; cancel closes the dialog without calling it.
 */
public class BribetecInputDialog {

    public static void show(Activity activity, final BribetecInputDialogListener listener) {
        // 20dp turned into pixels, for example density 2 gives 40px of side padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);

        final EditText editText = new EditText(activity);
        editText.setHint("E-mail");
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The FrameLayout carries the side padding around the field.
        FrameLayout layout = new FrameLayout(activity);
        layout.setPadding(padding, 0, padding, 0);
        layout.addView(editText);

        // The text is not checked, so an empty field hands an empty string to the listener.
        new AlertDialog.Builder(activity)
                .setTitle("Forgot password")
                .setMessage("Enter your e-mail to get a link to reset your password.")
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) ->
                        listener.positiveClicked(editText.getText().toString().trim()))
                .setNegativeButton("CANCEL", null)
                .show();
    }

    public interface BribetecInputDialogListener {
        /**
         * Receives the trimmed text, which may be empty.
         */
        void positiveClicked(String email);
    }
}
