/*
 * Walks a database cursor row by row, handing the positioned cursor to a caller-supplied callback
 * for each row, and by default closes it afterwards. Also finds a column's index by
 * case-insensitive name.
 */
package com.albevia.common.helpers;

import android.database.Cursor;
import android.text.TextUtils;

public class CursorHelper {
	public static void parseCursor(Cursor cursor, ParseObjectCallback<Cursor> callback) {
		// Delegates with closeCursor true, so the cursor cannot be reused afterwards.
		parseCursor(cursor, callback, true);	
	}
	
    public static void parseCursor(Cursor cursor, ParseObjectCallback<Cursor> callback, boolean closeCursor) {    	
    	// A null cursor returns at once, with no callback and nothing to close.
    	if (cursor == null) {
    		return;
    	}
    	
        // On an empty cursor moveToFirst is false, so no callback runs, yet the cursor is still
        // closed below when requested.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
            	// A null callback still lets the loop step through every row.
            	if (callback != null) {
	            	callback.parseRow(cursor);
            	}
                cursor.moveToNext();
            }
        }

        if (closeCursor == true) {
        	cursor.close();
        }
    }

    /**
     * Returns the first column whose name matches ignoring case, or -1 when the name is empty or
     * no column matches.
     */
    public static int getColumnIndexIgnoreCase(Cursor c, String columnName) {
		// Case-insensitive lookup of the column index
		if (!TextUtils.isEmpty(columnName)) {
			String currentColumnName;
			int columnCount = c.getColumnCount();
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				currentColumnName = c.getColumnName(columnIndex);
				if (currentColumnName.equalsIgnoreCase(columnName)) {
					return columnIndex;
				}
			}
		}

		return -1;
	}

    /**
     * The type parameter is named Cursor, so inside this interface Cursor means that parameter,
     * not android.database.Cursor.
     */
    public interface ParseObjectCallback<Cursor> {
	    void parseRow(Cursor cursor);
	}
}
