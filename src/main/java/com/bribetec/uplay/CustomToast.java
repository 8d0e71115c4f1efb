package com.bribetec.uplay;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A short toast with white text on a chosen background color, placed by the given gravity. It only
 * needs a Context, so the application context works too.
 */
public class CustomToast {

    /**
     * color is a color resource id, not a color value; it is resolved through ContextCompat, as
     * the white text color is.
     */
    public void showToast(Context context, String message, @ColorRes int color, int gravity) {
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels on each side: at density 3 this is 36 px.
        int padding = (int) (12 * density);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        textView.setBackgroundColor(ContextCompat.getColor(context, color));
        textView.setPadding(padding, padding, padding, padding);

        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Keeps the platform's default distance from the edge.
        toast.setGravity(gravity, 0, toast.getYOffset());
        toast.show();
    }
}
