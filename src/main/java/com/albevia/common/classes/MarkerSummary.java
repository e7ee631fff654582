package com.albevia.common.classes;

import android.database.Cursor;

/**
 * The number of rows and their mean position: one summary marker for a group of rows.
 */
public class MarkerSummary {
    public long count;
    public double latitude;
    public double longitude;

    public static String[] getProjection() {
        return new String[]{"COUNT(*)", "AVG(Latitude)", "AVG(Longitude)"};
    }

    /**
     * Reads the first row of a cursor made with getProjection().
     */
    public MarkerSummary(Cursor cursor) {
        if (cursor.moveToFirst()) {
            count = cursor.getLong(0);
            latitude = cursor.getDouble(1);
            longitude = cursor.getDouble(2);
        }
    }
}
