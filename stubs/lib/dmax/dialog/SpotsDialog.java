/*
 * Stand-in for SpotsDialog (dmax.dialog), which is not served here. A plain AlertDialog with a
 * spinner and "Loading" instead of the animated spots. Not the real library.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Lays out a 16 dp padded row of an indeterminate spinner and fixed text; the builder takes only a
 * context and a theme.
 */
public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, int theme) {
        super(context, theme);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView textView = new TextView(getContext());
        textView.setText("Loading");
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        setView(layout);
    }

    public static class Builder {
        private Context context;
        private int themeId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, themeId);
        }
    }
}
