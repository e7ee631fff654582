package com.albevia.common.helpers;

import android.content.Context;

import com.albevia.shared.R;

public class ResourcesHelper {

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static int getActualPixelsInt(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The file name of the application database.
     */
    public static String getDatabaseName(Context context) {
        return context.getString(R.string.database_name);
    }
}
