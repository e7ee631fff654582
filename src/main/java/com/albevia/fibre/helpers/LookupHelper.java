/*
 * Builds and shows a lookup dialog for a query. lookup copies every argument onto a new
 * CustomLookupDialogFragment and shows it, and the fragment then calls back with the chosen row or
 * the cancel. lookup1Line is the common case: it selects one column of one table, shows it in the
 * platform's single-line list item and returns that same column's value.
 */
package com.albevia.fibre.helpers;

import android.database.sqlite.SQLiteDatabase;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentManager;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.fragments.CustomLookupDialogFragment;

/**
 * Shows a CustomLookupDialogFragment over an SQL query; the listener receives the row id and the
 * value of the return column.
 */
public class LookupHelper {

    public static void lookup(FragmentManager fragmentManager, SQLiteDatabase database, String title, String sql, String[] selectionArgs,
                              String orderBy, String groupBy, int itemLayoutId, String[] from, int[] to, String returnValueColumnName,
                              LookupListener listener, Callback cancelCallback, SimpleCursorAdapter.ViewBinder viewBinder) {
        // The fragment is set up entirely through setters before show; a new one is made on every
        // call.
        CustomLookupDialogFragment fragment = new CustomLookupDialogFragment();
        fragment.setDatabase(database);
        fragment.setTitle(title);
        fragment.setSql(sql);
        fragment.setSelectionArgs(selectionArgs);
        fragment.setOrderBy(orderBy);
        fragment.setGroupBy(groupBy);
        fragment.setItemResourceId(itemLayoutId);
        fragment.setFrom(from);
        fragment.setTo(to);
        fragment.setReturnValueColumnName(returnValueColumnName);
        fragment.setItemSelectedListener(listener);
        fragment.setCancelCallback(cancelCallback);
        fragment.setViewBinder(viewBinder);
        // Shown with a null tag, so the dialog cannot later be found by tag.
        fragment.show(fragmentManager, null);
    }

    /**
     * One-line lookup of a single column of a table, filtered by filter with filterArgs.
     */
    public static void lookup1Line(FragmentManager fragmentManager, SQLiteDatabase database, String title, String tableName, String columnName,
                                   String filter, String[] filterArgs, LookupListener listener, Callback cancelCallback, String orderBy) {
        // The same single column is selected, shown in the row and sent back as the return value.
        String[] from = new String[]{columnName};
        // filterArgs become the selection arguments that go with the filter in this statement.
        String sql = SqlHelper.getSqlWithId(tableName, from, filter);
        // android.R.layout.simple_list_item_1 holds one TextView, android.R.id.text1, which the
        // column is bound to; no grouping and no view binder are used.
        lookup(fragmentManager, database, title, sql, filterArgs, orderBy, null, android.R.layout.simple_list_item_1,
                from, new int[]{android.R.id.text1}, columnName, listener, cancelCallback, null);
    }
}
