package com.bribetec.uplay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A modal spinner shown while a request runs. Only one is kept, in a static field, so dismiss()
 * needs no arguments and closes the one shown last.
 */
public class ProgressDialog {
    /**
     * Holds the dialog, and with it the Context it was shown with, until dismiss clears it.
     */
    private static Dialog dialog;

    /**
     * Shows the spinner in the first color on a box of the second color. Back and outside taps do
     * not close it; only dismiss() does.
     */
    public static void show(Context context, @ColorRes int color, @ColorRes int backgroundColor) {
        // 24 dp of padding around the spinner, e.g. 72 px at density 3.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(
                ColorStateList.valueOf(ContextCompat.getColor(context, color)));
        progressBar.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        progressBar.setPadding(padding, padding, padding, padding);

        // Call dismiss before showing another one: show overwrites this field, and dismiss closes
        // only the dialog held here.
        dialog = new Dialog(context);
        // Must come before setContentView; window features cannot be requested once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        // Does nothing when no dialog is shown, so it can be called on both the success and the
        // error path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared so the closed dialog and its Context are not kept.
        dialog = null;
    }
}
