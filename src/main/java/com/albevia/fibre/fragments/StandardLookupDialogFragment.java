/*
 * Shows a searchable, single-choice list of distinct values from a lookup table in a local SQLite
 * database and reports the chosen value to a LookupListener. LookupParameters arrive through the
 * fragment arguments. onActivityCreated resolves a LookupSetting, builds a one- or two-line cursor
 * adapter and runs the first unfiltered query. Each edit of the search box rebuilds the SQL and
 * runs it on a background AsyncTask, and only the most recently started task may hand its cursor
 * to the adapter. Tapping a row reads the Value column, or the return-value column when the
 * setting uses one, and then dismisses the dialog.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.LookupSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

public class StandardLookupDialogFragment extends DialogFragment {
    /**
     * These are the column aliases the generated SQL gives the lookup column. The adapter binds
     * DISPLAY and row selection reads VALUE, so both must stay in step with the query text.
     */
    private static final String DISPLAY = "Display";
    private static final String VALUE = "Value";
    private SimpleCursorAdapter adapter;
    private Button cancelButton;
    private Button clearButton;
    private SQLiteDatabase database;
    private boolean isNumeric;
    /**
     * Becomes true only once a LookupSetting was found and its table exists. It gates adapter
     * creation and every query.
     */
    private boolean isValid;
    private ListView listView;
    private LookupListener listener;
    private LookupParameters parameters;
    private EditText searchText;
    private LookupSetting lookupSetting;
    /**
     * Holds the most recently started query task. LookupAsyncTask.onPostExecute compares itself
     * with this field to discard stale results.
     */
    private LookupAsyncTask lookupTask;

    /**
     * Stores the parameters as a Serializable under "Item", which onActivityCreated reads back.
     * Create instances here rather than with the bare constructor, otherwise isValid stays false
     * and nothing loads.
     */
    public static StandardLookupDialogFragment instanceOf(LookupParameters parameters) {
        StandardLookupDialogFragment fragment = new StandardLookupDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Item", parameters);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resizing for the soft keyboard keeps the list from being covered while the user types a
        // search.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Bundle bundle = getArguments();
        isValid = false;

        if (bundle.containsKey("Item")) {
            this.parameters = (LookupParameters) bundle.getSerializable("Item");
            this.getDialog().setTitle(String.format("Select %s", parameters.label));
            // updateLookupSetting may already have dismissed the dialog when the table is missing;
            // isValid then stays false.
            isValid = updateLookupSetting();
        }

        // buildAdapter returns null when the lookup is invalid, so adapter may be null from here
        // on.
        adapter = buildAdapter();

        if (isValid) {
            // A null search string adds no contains filter, so only the setting's own filter and
            // the non-empty check apply.
            loadLookupData(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here because onCreateView has created listView and onActivityCreated has built
        // the adapter by this point. When the lookup is invalid, the adapter is null and the list
        // stays empty.
        listView.setAdapter(adapter);
    }

    public int getLayoutResourceId() {
        return R.layout.generic_search_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutResourceId(), container, false);
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(selectItemListener);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);

        clearButton = view.findViewById(R.id.clear_text);
        clearButton.setOnClickListener(clearListener);

        searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(textWatcher);

        return view;
    }

    private boolean updateLookupSetting() {
        // getDatabase needs parameters, so this must run only after the arguments have been read.
        lookupSetting = parameters.getLookupSetting(getDatabase());
        if (lookupSetting == null) return false;

        if (!lookupSetting.getTableExists(getDatabase())) {
            dismiss();
            lookupSetting.displayTableMissingAlert(getActivity());
            return false;
        }

        return true;
    }

    /**
     * Builds one SELECT, optionally preceded by a blank row joined with UNION, and runs it off the
     * main thread. For example, with includeBlank set, label Pole, column Name, no second, return
     * or sequence column and no search, it yields: SELECT 0 AS _id, 0 AS DisplayIndex, '' AS
     * Value, '(blank Pole)' AS Display UNION SELECT DISTINCT _id, 1 AS DisplayIndex, Name AS
     * Value, Name AS Display FROM T WHERE <setting filter and non-empty Name> GROUP BY Name ORDER
     * BY DisplayIndex, Display.
     */
    private void loadLookupData(String searchString) {
        if (isValid && lookupSetting.canBeUsed(getDatabase())) {
            boolean sequenceColumnExists = lookupSetting.getSequenceColumnExists(getDatabase());
            boolean useColumn2 = lookupSetting.useColumn2(getDatabase());
            boolean useReturnValueColumn = lookupSetting.useReturnValueColumn(getDatabase());

            String[] columnArray = null;
            // Extra columns are appended to both halves of the UNION so that their column lists
            // match. The array is null when neither column 2 nor a return-value column is used.
            if (useColumn2 && useReturnValueColumn)
                columnArray = new String[]{lookupSetting.getColumnName2(), lookupSetting.getReturnValueColumnName()};
            else if (useColumn2)
                columnArray = new String[]{lookupSetting.getColumnName2()};
            else if (useReturnValueColumn)
                columnArray = new String[]{lookupSetting.getReturnValueColumnName()};

            String filter = "";
            // The search text is matched against column 1, or against either column when column 2
            // is shown. The result is then ANDed with the setting's own filter below.
            if (searchString != null) {
                filter = FilterHelper.getContainsFilter(lookupSetting.getColumnName(), searchString);
                if (useColumn2) {
                    filter = FilterHelper.combineOrFilters(filter, FilterHelper.getContainsFilter(lookupSetting.getColumnName2(), searchString), true);
                }
            }

            filter = FilterHelper.combineFilters(lookupSetting.getFilter(), filter);

            String orderBy = lookupSetting.getOrderBy();
            boolean useSequence = lookupSetting.getUseSequenceIfExists();
            if (!TextUtils.isEmpty(lookupSetting.getOrderBy())) {
                orderBy = lookupSetting.getOrderBy();
            }
            // SequenceSort goes ahead of any configured order, so a configured "Name" becomes
            // "SequenceSort, Name".
            if (sequenceColumnExists && useSequence) {
                String sequenceOrderBy = "SequenceSort";
                if (TextUtils.isEmpty(orderBy))
                    orderBy = sequenceOrderBy;
                else
                    orderBy = String.format("%s, %s", sequenceOrderBy, orderBy);
            }

            String column1 = lookupSetting.getColumnName();

            String sql = "";
            // Optional leading "(blank ...)" row, sorted first via DisplayIndex 0
            if (parameters.includeBlank) {
                // _id 0 and DisplayIndex 0 make this the first row. The empty placeholders below
                // give it the same column count as the real SELECT, which UNION requires.
                sql = String.format("SELECT 0 AS _id, 0 AS DisplayIndex, '' AS %s, '(blank %s)' AS %s", VALUE, parameters.label, DISPLAY);
                if (columnArray != null) {
                    for (String column : columnArray) {
                        sql += String.format(", '' AS %s", column);
                    }
                }
                if (sequenceColumnExists && useSequence) {
                    sql += ", 0 AS SequenceSort";
                }

                sql += " UNION ";
            }

            // %1$s carries the SQL built so far, which is empty or the blank row plus UNION. %2$s
            // supplies the lookup column for both Value and Display.
            sql = String.format("%1$sSELECT DISTINCT _id, 1 AS DisplayIndex, %2$s AS %3$s, %2$s AS %4$s", sql, lookupSetting.getColumnName(), VALUE, DISPLAY);
            if (columnArray != null) {
                for (String column : columnArray) {
                    sql += String.format(", %s", column);
                }
            }
            if (sequenceColumnExists && useSequence) {
                sql += String.format(", cast(%s as number) AS SequenceSort", "Sequence");
            }

            sql += String.format(" FROM %s", lookupSetting.getTableName());
            // Added after the blank row was written, so this filter drops null or empty values
            // only from the real rows.
            filter = FilterHelper.combineFilters(filter, String.format("IFNULL(%s, '') != ''", column1));

            if (!TextUtils.isEmpty(filter)) {
                sql += String.format(" WHERE %s", filter);
            }

            // Grouping on the displayed column or columns leaves one row per distinct value.
            sql += String.format(" GROUP BY %s", column1);
            if (useColumn2) {
                sql += String.format(", %s", lookupSetting.getColumnName2());
            }

            // Sorting by DisplayIndex first applies to the whole UNION result and keeps the blank
            // row on top whatever the secondary order is.
            if (!TextUtils.isEmpty(orderBy))
                sql += String.format(" ORDER BY DisplayIndex, %s", orderBy);
            else if (isNumeric) {
                sql += String.format(" ORDER BY DisplayIndex, CAST(%s AS NUMERIC)", DISPLAY);
            } else {
                sql += String.format(" ORDER BY DisplayIndex, %s", DISPLAY);
            }

            lookupTask = new LookupAsyncTask();
            // Replacing lookupTask marks every earlier task as stale. The thread-pool executor
            // lets the new query run without queuing behind older ones.
            lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sql);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any task still running is superseded, so its cursor is closed when it finishes.
        lookupTask = null;
        if (null != adapter)
            adapter.changeCursor(null);
    }

    public void setLookupListener(LookupListener listener) {
        this.listener = listener;
    }

    public OnClickActionEnum getOnClickAction() {
        return OnClickActionEnum.Select;
    }

    /**
     * Opens the named database lazily and caches it. LookupAsyncTask reads the field directly,
     * which works because loadLookupData always calls this before starting a task.
     */
    protected SQLiteDatabase getDatabase() {
        if (database == null) {
            database = ApplicationDatabaseManager.getDatabaseHelper(this.getActivity(), parameters.databaseName).getWritableDatabase();
        }
        return database;
    }

    /**
     * The adapter starts with no cursor; LookupAsyncTask supplies one when its query finishes.
     */
    public SimpleCursorAdapter buildAdapter() {
        if (!isValid) return null;

        if (!this.lookupSetting.useColumn2(getDatabase()))
            return buildOneLineAdapter();
        else
            return buildTwoLineAdapter();
    }

    private SimpleCursorAdapter buildTwoLineAdapter() {
        // Display goes to the first line and the second lookup column to the second line, matching
        // the columns the query selects.
        String[] from = {DISPLAY, lookupSetting.getColumnName2()};
        int[] to = {android.R.id.text1, android.R.id.text2};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this.getActivity(),
                android.R.layout.simple_list_item_2,
                null,
                from,
                to,
                0);

        return adapter;
    }

    private SimpleCursorAdapter buildOneLineAdapter() {
        String[] from = {DISPLAY};
        int[] to = {android.R.id.text1};
        return new SimpleCursorAdapter(this.getActivity(),
                android.R.layout.simple_list_item_1,
                null,
                from,
                to,
                0);
    }

    private void applyFilter(String search) {
        this.loadLookupData(search);
    }

    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private final View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchText.setText("");
        }
    };

    private final AdapterView.OnItemClickListener selectItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list is backed by this cursor, so the clicked position is also the cursor row.
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            // A hook for subclasses that runs on every click, before the select action is
            // considered.
            onItemSelected(cursor);

            // A subclass returning None keeps the dialog open and skips the listener.
            if (StandardLookupDialogFragment.this.getOnClickAction() == OnClickActionEnum.Select) {
                if (listener != null) {
                    String lookupValue = cursor.getString(CursorHelper.getColumnIndexIgnoreCase(cursor, VALUE));
                    // When a return-value column is in use, its value replaces Value. id is the
                    // row's _id, which is 0 for the blank row.
                    if (lookupSetting.useReturnValueColumn(getDatabase()))
                        lookupValue = cursor.getString(CursorHelper.getColumnIndexIgnoreCase(cursor, lookupSetting.getReturnValueColumnName()));
                    listener.onItemSelected(id, lookupValue);
                }
                dismiss();
            }
        }
    };

    /**
     * Empty by default; subclasses receive the cursor already positioned on the clicked row.
     */
    protected void onItemSelected(Cursor cursor) {

    }

    public enum OnClickActionEnum {
        Select,
        None
    }

    /**
     * Every edit starts a new query, including the empty text set by the clear button.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            StandardLookupDialogFragment.this.applyFilter(editable.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    protected LookupListener getListener() {
        return this.listener;
    }

    protected ListView getListView() {
        return this.listView;
    }

    private class LookupAsyncTask extends AsyncTask<String, Void, Cursor> {
        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // Results from a task that is no longer the latest are closed and dropped, so an older
            // search cannot replace a newer one. changeCursor closes the cursor it replaces.
            if (this != lookupTask) {
                if (null != cursor)
                    cursor.close();
                return;
            }
            adapter.changeCursor(cursor);
        }

        @Override
        protected Cursor doInBackground(String... inputSql) {
            String sql = inputSql[0];
            // Runs on a worker thread; the returned cursor is handed to onPostExecute on the main
            // thread.
            return DbObject.getCursor(database, sql, null);
        }
    }
}
