/*
 * Shows a searchable list of database rows and returns the tapped row as a value object.
 * Subclasses name the database, supply the full and filtered cursors, choose the one or two text
 * columns and convert a cursor row into a T. onCreate starts GetListTask, which runs getList off
 * the UI thread; its completion listener builds the adapter, wires getFilteredList as the filter
 * query and reapplies any text typed meanwhile. A tap converts the row at that position, puts it
 * under SELECTION with RESULT_OK and finishes.
 */
package com.albevia.fibre.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.albevia.common.listeners.OnCompleteListener;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.ValueObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

public abstract class SearchListActivity2<T extends ValueObject> extends ListActivity {
	public static final String LIST_DATA = "List";
	public static final String SELECTION = "SelectedValue";
	public static final String TITLE = "Title";

	private SimpleCursorAdapter adapter;
	private EditText searchText;
	private ListView list;
	private Button clearButton;
	private SQLiteDatabase database;
	private SearchListActivity2<T>.GetListTask getListTask;
	private T selectedValue;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int arg2,
				int arg3) {
			// Every keystroke runs getFilteredList through the filter provider. Typing before the
			// load finishes finds no adapter; the text is applied once the load completes.
			if (adapter != null)
				adapter.getFilter().filter(s);
		}

	};	
	
	protected abstract String getFilterColumnName();
	
	protected abstract Cursor getList();
	
	protected abstract Cursor getFilteredList(CharSequence filter);
	
	protected abstract String getText1ColumnName();
	
	/**
	 * Returning an empty string, the default, selects the one-line layout; any other column name
	 * switches to the two-line layout in the completion listener.
	 */
	protected String getText2ColumnName() {
		return "";
	}
	
	protected abstract T getValue(Cursor cursor);
	
	protected abstract String getDatabaseName();
	
	protected int getInputType() {
		return InputType.TYPE_TEXT_VARIATION_FILTER;
	}
	
	protected SimpleCursorAdapter.ViewBinder getViewBinder() {
		return null;
	}
	
	/**
	 * Opened once through ApplicationDatabaseManager using the subclass's database name and cached
	 * for later queries.
	 */
	protected SQLiteDatabase getDatabase() {
		if (database == null)
			database = ApplicationDatabaseManager.getDatabaseHelper(this, getDatabaseName()).getWritableDatabase();
		return database;
	}

	/**
	 * Runs on the UI thread from onPostExecute, after onCreate has returned, so searchText is
	 * already bound when it checks for pending text.
	 */
	private OnCompleteListener getListCompleteListener = new OnCompleteListener() {

		@Override
		public void onComplete(Context context, Cursor cursor) {
			String[] from;
			int[] to;
			int layoutType = android.R.layout.simple_list_item_1;
			if (getText2ColumnName().equals("")) {
				from = new String[] { getText1ColumnName() };
				to = new int[] { android.R.id.text1 };
			} else {
				from = new String[] { getText1ColumnName(), getText2ColumnName() };
				to = new int[] { android.R.id.text1, android.R.id.text2 };
				layoutType = android.R.layout.simple_list_item_2;
			}

			adapter = new SimpleCursorAdapter(context, layoutType, cursor,
					from, to);
			
			// Each filter request calls the subclass's getFilteredList with the typed text and
			// swaps the resulting cursor into the adapter.
			adapter.setFilterQueryProvider(new FilterQueryProvider() {
		        public Cursor runQuery(CharSequence constraint) {
		            return getFilteredList(constraint);
		        }
		    });

			SimpleCursorAdapter.ViewBinder viewBinder = getViewBinder();
			if (viewBinder != null)
				adapter.setViewBinder(viewBinder);
			
			setListAdapter(adapter);
			if (searchText != null && searchText.getText().length() > 0)
				adapter.getFilter().filter(searchText.getText());
		}

	};
	
	@Override
	protected void onListItemClick(ListView l, View v,int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter returns its cursor moved to the tapped row, so getValue reads that row's
		// columns.
		Cursor data = (Cursor) getListAdapter().getItem(position);
		this.selectedValue = getValue(data);
		Intent returnIntent = new Intent();
		returnIntent.putExtra(SELECTION, this.selectedValue);
		setResult(RESULT_OK, returnIntent);
		finish();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard only when no soft-input state was declared, so a mode set for a
		// subclass is left as it is.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		// The load starts before the views are looked up; the results are applied later by the
		// completion listener.
		this.getListTask = new GetListTask(SearchListActivity2.this);
		this.getListTask.setOnCompleteListener(getListCompleteListener);
		this.getListTask.execute();
        clearButton = (Button) findViewById(R.id.clear_text);
        clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText.setText("");
			}
		});
        searchText = (EditText)findViewById(R.id.search_text);
        searchText.addTextChangedListener(textWatcher);
		searchText.setInputType(this.getInputType());
		list = (ListView)findViewById(android.R.id.list);
		// Focus goes to the list and the keyboard is dismissed, so the screen opens on the results
		// rather than on the search box.
		list.requestFocus();
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchText.getWindowToken(), 0); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchText.removeTextChangedListener(textWatcher);
	}

	/**
	 * Helpers for subclasses building their filtered query from the current search text and the
	 * filter column via FilterHelper.
	 */
	protected String getContainsFilter() {
		return FilterHelper.getContainsFilter(getFilterColumnName(), searchText.getText().toString());
	}
	
	protected String getLikeFilter() {
		return FilterHelper.getLikeFilter(getFilterColumnName(), searchText.getText().toString());
	}

	protected String getFilter(String column, String value) {
		return FilterHelper.getEqualsFilter(column, value);
	}

	protected String combineFilters(String filter1, String filter2) {
		return FilterHelper.combineFilters(filter1, filter2);
	}
	
	/**
	 * Holds the activity as its context and calls the listener only if one was set before execute.
	 */
	final class GetListTask extends AsyncTask<Void, Void, Cursor> {

		private Context context;
		private OnCompleteListener listener;

		public GetListTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (this.listener != null)
				this.listener.onComplete(this.context, result);
			super.onPostExecute(result);
		}

		public void setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cursor = getList();
			// Handing the cursor to the activity ties its lifecycle to this screen's.
			startManagingCursor(cursor);
			return cursor;
		}
	}
}
