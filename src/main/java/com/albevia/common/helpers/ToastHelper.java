/*
 * Shows long or short messages by passing an anchor view to SnackbarHelper. The Activity overloads
 * use the activity's root content view, found by android.R.id.content, as the anchor.
 */
package com.albevia.common.helpers;

import android.app.Activity;
import android.view.View;

import com.albevia.fibre.helpers.SnackbarHelper;

public class ToastHelper {
    public static void showLongToast(Activity context, String message) {
        showLongToast(context.findViewById(android.R.id.content), message);
    }

    public static void showLongToast(View view, String message) {
        SnackbarHelper.showLong(view, message);
    }

    public static void showShortToast(Activity context, String message) {
        showShortToast(context.findViewById(android.R.id.content), message);
    }

    public static void showShortToast(View view, String message) {
        SnackbarHelper.showShort(view, message);
    }
}
