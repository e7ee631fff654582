/*
 * Shows Material snackbars for a short, long or given duration with the message text drawn in
 * white; a null view shows nothing and returns quietly.
 */
package com.albevia.fibre.helpers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper
{

    public static void showShort(View view, CharSequence message)
    {
        show(view, message, Snackbar.LENGTH_SHORT);
    }

    public static void showLong(View view, CharSequence message)
    {
        show(view, message, Snackbar.LENGTH_LONG);
    }

    public static void show(View view, CharSequence message, int duration)
    {
        if (view == null)
        {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, message, duration);

        // Change text color
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // The colour is set on the snackbar's own text view, found by the Material library's
        // snackbar_text id, before show() is called.
        tv.setTextColor(Color.WHITE);

        snackbar.show();
    }
}
