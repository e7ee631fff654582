/*
 * Shows the rows of a caller-supplied SQLite query in a dialog list, running each query on a
 * background thread and handing the resulting cursor to a SimpleCursorAdapter. The database, SQL,
 * from/to columns and item layout must be set before onActivityCreated, which builds the adapter
 * and starts the first, unfiltered load. Each edit of the search box rebuilds the SQL with a LIKE
 * condition on every `from` column and starts a new LookupAsyncTask. Only the most recently
 * started task may install its cursor; older results are closed. Tapping a row reads the
 * return-value column, reports it with the row id to the listener and dismisses the dialog.
 */
package com.albevia.fibre.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.LookupListener;

import com.albevia.shared.R;

public class CustomLookupDialogFragment extends DialogFragment {

    public enum OnClickActionEnum { Select, None}

    private SQLiteDatabase database;
    private String sql;

    private String[] selectionArgs;
    private String orderBy;
    private String groupBy;

    private String title;
    private String[] from;
    private String returnValueColumnName;
    private int[] to;
    private int itemResourceId;
    private SimpleCursorAdapter.ViewBinder viewBinder;

    private LookupListener itemSelectedListener;
    private Callback cancelCallback;

    private SimpleCursorAdapter adapter;

    private LookupAsyncTask lookupTask;

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) { this.database = database; }

    public String getSql() { return sql; }

    public void setSql(String sql) { this.sql = sql; }

    public String[] getSelectionArgs() { return selectionArgs; }

    public void setSelectionArgs(String[] selectionArgs) { this.selectionArgs = selectionArgs; }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String[] getFrom() { return from; }

    public void setFrom(String[] from) { this.from = from; }

    public String getReturnValueColumnName() { return returnValueColumnName; }

    public void setReturnValueColumnName(String returnValueColumnName) {
        this.returnValueColumnName = returnValueColumnName;
    }

    public int[] getTo() { return to; }

    public void setTo(int[] to) { this.to = to; }

    public int getItemResourceId() { return itemResourceId; }

    public void setItemResourceId(int itemResourceId) {this.itemResourceId = itemResourceId;}

    public SimpleCursorAdapter.ViewBinder getViewBinder() {
        return viewBinder;
    }

    public void setViewBinder(SimpleCursorAdapter.ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public LookupListener getItemSelectedListener() {
        return itemSelectedListener;
    }

    public void setItemSelectedListener(LookupListener itemSelectedListener) { this.itemSelectedListener = itemSelectedListener; }

    public Callback getCancelCallback() {return cancelCallback;}

    public void setCancelCallback(Callback cancelCallback) {this.cancelCallback = cancelCallback;}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists by this point, so the title can be applied here.
        getDialog().setTitle(getTitle());

        //setup list view adapter
        this.adapter = buildAdapter();
        // A null search text runs the base SQL with only the caller's selection arguments.
        loadLookupData(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is built in onActivityCreated, which runs before onResume, so it is non-null
        // here.
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any task still running is superseded, so its cursor is closed when it finishes.
        lookupTask = null;
        if (null != adapter)
            adapter.changeCursor(null);
    }

    public int getLayoutResourceId() {
        return R.layout.generic_search_list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResourceId(), container, false);

        listView = (ListView)v.findViewById(android.R.id.list);
        listView.setOnItemClickListener(getSelectItemListener());

        cancelButton = (Button)v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(getCancelListener());

        clearButton = (Button)v.findViewById(R.id.clear_text);
        clearButton.setOnClickListener(getClearListener());

        searchText = (EditText)v.findViewById(R.id.search_text);
        searchText.addTextChangedListener(getTextWatcher());

        return v;
    }

    /**
     * Builds one LIKE test per `from` column, joined with OR and wrapped in parentheses so it can
     * be ANDed with the caller's condition; for example, from {name, code} gives "(name LIKE ? OR
     * code LIKE ?)". An empty `from` array returns null.
     */
    private String getSearchSelection() {

        StringBuilder result = new StringBuilder();

        for (String field:this.getFrom()) {
            if (result.length() > 0) {
                result.append(" OR ");
            }
            result.append(field).append(" LIKE ?");
        }

        if (result.length() > 0) {
            return String.format("(%s)", result);
        }

        return null;
    }

    /**
     * Returns the caller's selection arguments with one "%text%" argument per `from` column
     * inserted at `position`, which is clamped to the existing count. For example, args {"x","y"},
     * two columns, text "ab" and position 1 give {"x","%ab%","%ab%","y"}; Integer.MAX_VALUE
     * appends the new arguments at the end.
     */
    private String[] getSearchSelectionArgs(String searchText, int position) {
        String[] args = getSelectionArgs();
        int existing = null == args ? 0 : args.length;
        int count = this.getFrom().length;
        int insertAt = Math.min(position, existing);
        String[] result = new String[existing + count];
        for (int i = 0; i < insertAt; i++) {
            result[i] = args[i];
        }
        for (int i = 0; i < count; i++) {
            result[insertAt + i] = "%" + searchText + "%";
        }
        for (int i = insertAt; i < existing; i++) {
            result[i + count] = args[i];
        }
        return result;
    }

    /**
     * Counts every '?' character, so the search arguments can be placed after the arguments bound
     * by placeholders that come before the WHERE keyword.
     */
    private int countPlaceholders(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '?') {
                count++;
            }
        }
        return count;
    }

    /**
     * Empty or null search text leaves the SQL and arguments unchanged. Otherwise the search
     * clause is placed directly after the first "WHERE " (matched case-insensitively), and the
     * caller's original condition is wrapped in AND (...). For example, "SELECT * FROM t WHERE a =
     * ?" with args {"1"}, from {name, code} and text "ab" becomes "SELECT * FROM t WHERE (name
     * LIKE ? OR code LIKE ?) AND (a = ?)" with args {"%ab%","%ab%","1"}.
     */
    private void loadLookupData(String searchText) {

        String sql = getSql();
        String[] args = getSelectionArgs();
        if (!TextUtils.isEmpty(searchText)) {
            String sqlUpper = sql.toUpperCase();
            if (sql.toUpperCase().contains("WHERE ")) {
                int index = sqlUpper.indexOf("WHERE ") + "WHERE ".length();
                args = getSearchSelectionArgs(searchText, countPlaceholders(sql.substring(0, index)));
                sql = String.format("%s%s AND (%s)", sql.substring(0,index), getSearchSelection(), sql.substring(index));
            } else {
                // With no WHERE clause, all the search placeholders come at the end of the SQL, so
                // their arguments are appended after the caller's.
                args = getSearchSelectionArgs(searchText, Integer.MAX_VALUE);
                sql = String.format("%s WHERE %s", sql, getSearchSelection());
            }
        }
        // GROUP BY and ORDER BY are appended after any WHERE clause built above, in the order SQL
        // requires.
        if (!TextUtils.isEmpty(getGroupBy())) {
            sql = String.format("%s GROUP BY %s", sql, getGroupBy());
        }
        if (!TextUtils.isEmpty(getOrderBy())) {
            sql = String.format("%s ORDER BY %s", sql, getOrderBy());
        }

        //execute the query in separate thread so ui is not frozen while waiting
        lookupTask = new LookupAsyncTask(args);
        // lookupTask is assigned before the task starts, so onPostExecute can compare itself
        // against the latest task.
        lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sql);
    }

    /**
     * Only Select makes a row tap report a value and dismiss; an override returning None makes
     * taps do nothing.
     */
    public OnClickActionEnum getOnClickAction() {return OnClickActionEnum.Select;}

    public SimpleCursorAdapter buildAdapter() {

        // The adapter starts with no cursor; LookupAsyncTask supplies one through changeCursor.
        // Flag 0 turns off the adapter's automatic requery and content observers.
        SimpleCursorAdapter result = new SimpleCursorAdapter(getActivity(), getItemResourceId(), null,
                this.getFrom()
                , this.getTo(), 0);

        if (null != this.getViewBinder())
            result.setViewBinder(this.getViewBinder());

        return result;
    }

    private void applyFilter(String text) {
        loadLookupData(text);
    }

    private AdapterView.OnItemClickListener selectItemListener;

    /**
     * Created once and reused, so repeated onCreateView calls attach the same listener.
     */
    private AdapterView.OnItemClickListener getSelectItemListener() {
        if (null == selectItemListener) {
            selectItemListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter's current cursor holds the rows on screen, so moving it to the
                    // tapped position reads that row.
                    Cursor cursor = (Cursor)adapter.getCursor();

                    cursor.moveToPosition(position);

                    if (getOnClickAction() == OnClickActionEnum.Select) {
                        // The return-value column is found by name regardless of case. The id
                        // passed on is the adapter's row id for the tapped item.
                        String returnValue = cursor.getString(CursorHelper.getColumnIndexIgnoreCase(cursor, getReturnValueColumnName()));

                        if (null != getItemSelectedListener())
                            getItemSelectedListener().onItemSelected(id, returnValue);

                        CustomLookupDialogFragment.this.dismiss();
                    }
                }
            };
        }
        return selectItemListener;
    }

    private View.OnClickListener cancelListener;

    /**
     * Runs the optional cancel callback before dismissing, so the caller is told the dialog closed
     * without a selection.
     */
    private final View.OnClickListener getCancelListener() {
        if (null == cancelListener) {
            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != getCancelCallback())
                        getCancelCallback().listen();

                    CustomLookupDialogFragment.this.dismiss();
                }
            };
        }
        return cancelListener;
    }

    private View.OnClickListener clearListener;

    private final View.OnClickListener getClearListener() {
        if (null == clearListener) {
            clearListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting empty text fires afterTextChanged, which reloads the unfiltered
                    // list.
                    CustomLookupDialogFragment.this.searchText.setText("");
                }
            };
        }
        return clearListener;
    }

    private TextWatcher textWatcher;

    private final TextWatcher getTextWatcher() {
        if (null == textWatcher) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit starts a new query; results that arrive out of order are dropped
                    // in LookupAsyncTask.onPostExecute.
                    CustomLookupDialogFragment.this.applyFilter(s.toString());
                }
            };
        }
        return textWatcher;
    }

    /**
     * Runs one query off the UI thread with the arguments captured at construction, then delivers
     * the cursor on the UI thread.
     */
    private class LookupAsyncTask extends AsyncTask<String, Void, Cursor> {
        private final String[] queryArgs;

        LookupAsyncTask(String[] queryArgs) {
            this.queryArgs = queryArgs;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);

            // changeCursor closes the cursor it replaces. Results from a task that is no longer
            // the latest are closed and dropped, so an older filter cannot replace a newer one.
            if (this != lookupTask) {
                if (null != cursor)
                    cursor.close();
                return;
            }
            adapter.changeCursor(cursor);
        }

        @Override
        protected Cursor doInBackground(String... sql) {
            // sql[0] is the fully built statement passed to executeOnExecutor by loadLookupData.
            return getDatabase().rawQuery(sql[0], queryArgs);
        }
    }

    // region Accessor Methods
    private ListView listView;

    protected ListView getListView() {
        return listView;
    }

    private Button cancelButton;

    private Button clearButton;

    private EditText searchText;

    // endregion Accessor Methods
}
