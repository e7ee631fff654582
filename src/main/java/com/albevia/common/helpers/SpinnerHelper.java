/*
 * Binds a database Cursor to a Spinner, then reads or sets the selection by matching the text of a
 * named column. The other methods cast adapter items and the selected item to Cursor, so they
 * expect a cursor-backed adapter like the one bindSpinnerList installs. Column lookup goes through
 * CursorHelper.getColumnIndexIgnoreCase.
 */
package com.albevia.common.helpers;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class SpinnerHelper {
    public static void bindSpinnerList(Spinner view, Cursor source, String field) {
        String[] displayColumns = new String[]{field};
        int[] displayViews = new int[]{android.R.id.text1};
        // SimpleCursorAdapter needs the cursor to have an _id column; only the field column is
        // shown, in the text1 view of the one-line dropdown row.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(view.getContext(),
                android.R.layout.simple_dropdown_item_1line, source, displayColumns, displayViews);
        view.setAdapter(adapter);
    }

    public static void setSpinnerValue(Spinner view, String field, String value) {
        // Selecting the first row beforehand means a null or unmatched value leaves position 0
        // selected.
        if (view.getCount() > 0) {
            view.setSelection(0);
        }

        if (value != null) {
            SpinnerAdapter adapter = view.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Getting a CursorAdapter item moves the shared cursor to row i; the first row
                // whose column text equals value, case-sensitively, wins.
                Cursor row = (Cursor) adapter.getItem(i);
                String x = row.getString(CursorHelper.getColumnIndexIgnoreCase(row, field));
                if (value.equals(x)) {
                    view.setSelection(i);
                    break;
                }
            }
        }
    }

    public static Cursor getCursor(Spinner view) {
        return (Cursor) view.getSelectedItem();
    }

    public static String getSpinnerValue(Spinner view, String field) {
        Cursor row = (Cursor) view.getSelectedItem();
        if (row != null) {
            int index = CursorHelper.getColumnIndexIgnoreCase(row, field);
            if (index >= 0) {
                return row.getString(index);
            }
        }

        return null;
    }
}
