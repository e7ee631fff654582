/*
 * Adapts a lookup cursor to multiple-choice rows. The adapter keeps its own list of selected value
 * strings, which is independent of the cursor. Each bound row reads its value, shows a tick if the
 * value is selected, and toggles the value on tap.
 */
package com.albevia.fibre.filtering;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple-choice rows over a lookup cursor. A tap on a row toggles its "Value" (or, failing
 * that, its first from column); the selected set survives cursor swaps, so it is kept while the
 * list is searched.
 */
public class CheckedCursorAdapter extends SimpleCursorAdapter {

    private static final String VALUE = "Value";
    private final String valueColumnName;
    /**
     * Empty initial values are skipped; a tap toggles a value, so it is either present or absent.
     */
    private final ArrayList<String> selectedItems = new ArrayList<>();

    public CheckedCursorAdapter(Context context, Cursor cursor, String[] from, int[] to, List<String> selectedValues) {
        super(context, android.R.layout.simple_list_item_multiple_choice, cursor, from, to, 0);
        // The fallback value column for cursors that have no "Value" column.
        valueColumnName = from[0];

        if (selectedValues != null) {
            for (String value : selectedValues) {
                if (!TextUtils.isEmpty(value))
                    selectedItems.add(value);
            }
        }
    }

    public ArrayList<String> getSelectedItems() {
        // Returns the live list, so later taps are visible through this reference.
        return selectedItems;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        int valueIndex = cursor.getColumnIndex(VALUE);
        // The "Value" column wins when present; otherwise the first from column is read, and
        // getColumnIndexOrThrow throws if that column is missing too.
        final String value = cursor.getString(valueIndex >= 0 ? valueIndex : cursor.getColumnIndexOrThrow(valueColumnName));
        // text1 in the platform multiple-choice layout is a checkable text view, which is what
        // makes this cast hold.
        final Checkable checkable = (Checkable) view.findViewById(android.R.id.text1);
        checkable.setChecked(selectedItems.contains(value));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the value was absent, so one call both deselects and,
                // failing that, selects.
                if (!selectedItems.remove(value))
                    selectedItems.add(value);
                checkable.setChecked(selectedItems.contains(value));
            }
        });
    }
}
