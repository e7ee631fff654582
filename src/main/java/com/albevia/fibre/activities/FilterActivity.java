/*
 * Lets the user choose how a list is filtered: pick a saved global filter from the Filters table
 * for this view and site, or build an ad hoc condition from a field, a comparison operator and a
 * value. onCreate reads the table, title, site, filterable fields and settings name from the
 * intent extras. It loads the current choice from ListSettings, wires the buttons and shows the
 * stored values. Each picker button opens an AlertDialog list, and the dialog's item listener
 * stores the pick and refreshes that button's text. Apply writes the state back to ListSettings
 * and closes the screen; Clear resets the stored filter and closes it.
 */
package com.albevia.fibre.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.ListSettings;
import com.albevia.fibre.classes.ValueObject;
import com.albevia.fibre.valueobjects.FilterCriteria;
import com.albevia.fibre.valueobjects.Filters;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity<T extends ValueObject> extends Activity {
	
	// Constants
	public static final String TITLE = "Title";
	/**
	 * Keys of the intent extras. onCreate dereferences getExtras() directly, so the launching
	 * intent must carry a bundle.
	 */
	public static final String SITE_NAME = "Sitename";
	public static final String TABLE_NAME = "TableName";
	public static final String FILTERABLE_FIELDS = "FilterableFields";
	public static final String SETTINGS_NAME = "SettingsName";
	public static final String DATABASE_NAME = "DatabaseName";
	
	// Vars
	private ListSettings settings;
	
	private String title;
	private String siteName;
	private String tableName;
	private String[] filterableFields;
	private String settingsName;
	/**
	 * Unboxed at setChecked in onCreate, so ListSettings must return a non-null value here.
	 */
	private Boolean useExisting;
	
	private String getSettingsName() { return settingsName; }
	private String[] getFilterableFields() { return filterableFields; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.filter);
		
		// Initialize vars from intent extras
		Bundle extras = getIntent().getExtras();
		title = extras.getString(TITLE);
		siteName = extras.getString(SITE_NAME);
		tableName = extras.getString(TABLE_NAME);
		filterableFields = extras.getStringArray(FILTERABLE_FIELDS);
		settingsName = extras.getString(SETTINGS_NAME);
		
		// The local shadows the field. getSettings builds the ListSettings lazily from
		// settingsName, which is why settingsName must be read from the extras first.
		ListSettings settings = this.getSettings();
		filterID = settings.getFilterID();
		filterName = settings.getFilterName();
		field = settings.getFilterField();
		qualifier = settings.getFilterQualifier();
		value = settings.getFilterValue();
		useExisting = settings.getUseExisting();
		
		setTitle(String.format("Filter %s", title));
		
		bindControls();

		// The radios and the filter button are only wired to saved filters when at least one
		// matching filter row exists; otherwise the screen is locked to ad hoc mode.
		if (hasPredefinedFilters()) {
			useExistingRadio.setChecked(useExisting);
			useAdHocRadio.setChecked(!useExisting);
			
			selectFilterButton.setOnClickListener(selectFilterListener);
			
			updateFilterSelection();
		} else {
			// Both radios are disabled so the user cannot switch to an empty saved-filter choice,
			// whatever useExisting held.
			useExistingRadio.setChecked(false);
			useExistingRadio.setEnabled(false);
			
			selectFilterButton.setText("No existing filters available");
			
			useAdHocRadio.setChecked(true);
			useAdHocRadio.setEnabled(false);
		}
		
		whereText.setText(String.format("Show %s where", title));
		
		fieldButton.setOnClickListener(selectFieldListener);
		qualifierButton.setOnClickListener(selectQualifierListener);
		valueButton.setOnClickListener(selectValueListener);

		applyButton.setOnClickListener(applyListener);
		clearButton.setOnClickListener(clearListener);
		
		// Shows the field, qualifier and value loaded from settings, so a reopened screen reflects
		// the last applied filter.
		updateFieldSelection();
		updateQualifierSelection();
		updateValueSelection();
	}

	private RadioButton useExistingRadio;
	private RadioButton useAdHocRadio;
	private Button selectFilterButton;
	private TextView whereText;
	private Button fieldButton;
	private Button qualifierButton;
	private Button valueButton;
	private Button applyButton;
	private Button clearButton;

	private void bindControls() {
		useExistingRadio = (RadioButton) findViewById(R.id.predefined_choice);
		useAdHocRadio = (RadioButton) findViewById(R.id.ad_hoc_choice);
		selectFilterButton = (Button) findViewById(R.id.select_filter);
		whereText = (TextView) findViewById(R.id.where);
		fieldButton = (Button) findViewById(R.id.field);
		qualifierButton = (Button) findViewById(R.id.qualifier);
		valueButton = (Button) findViewById(R.id.value);
		applyButton = (Button) findViewById(R.id.apply);
		clearButton = (Button) findViewById(R.id.clear);
	}
	
	/**
	 * Both tables are checked before querying, so a database without them yields false instead of
	 * a failed query.
	 */
	private boolean hasPredefinedFilters() {
		boolean result = false;
		
		if (Filters.tableExists(this) && FilterCriteria.tableExists(this)) {
			Cursor cursor = getExistingFilters();
			result = cursor.getCount() > 0;
			cursor.close();
		}
		
		return result;
	}

	/**
	 * Created once per activity and reused, so the apply and clear handlers write to the same
	 * object onCreate read from.
	 */
	protected ListSettings getSettings()
	{
		if (settings == null)
		{
			settings = new ListSettings(this, getSettingsName());
		}
		return settings;
	}

	private String filterID;
	private String filterName;
	private void updateFilterSelection() {
		selectFilterButton.setText(filterName);
	}
	/**
	 * `which` indexes the dialog list built from getExistingFilterNames. Names and IDs come from
	 * two separate runs of the same query sorted by FilterName, so equal positions refer to the
	 * same row as long as the table does not change between them.
	 */
	private final DialogInterface.OnClickListener onFilterSelectedListener 
		= new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			filterName = getExistingFilterNames()[which];
			filterID = getExistingFilterIDs()[which];

			useExistingRadio.setChecked(true);
			updateFilterSelection();

	        dialog.dismiss();
		}
	};
	private final View.OnClickListener selectFilterListener 
		= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setItems(getExistingFilterNames(), onFilterSelectedListener);
			builder.setTitle("Select a filter");
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	};
	private String[] getExistingFilterNames() {
		List<String> filterNames = new ArrayList<String>();
		Cursor filters = getExistingFilters();
		while (filters.moveToNext()) {
			filterNames.add(filters.getString(CursorHelper.getColumnIndexIgnoreCase(filters, "FilterName")));
		}
		filters.close();
		String[] result = new String[filterNames.size()];
		return filterNames.toArray(result);		
	}
	/**
	 * Restricts results to global filters for this view and site, ordered by FilterName. Both the
	 * name list and the ID list rely on this fixed order.
	 */
	private Cursor getExistingFilters() {
		return Filters.getAll(this, "Global = 1 AND ViewName = ? AND Sitename = ?", new String[] { StringHelper.removeSpaces(tableName), siteName }, "FilterName");
	}
	private String[] getExistingFilterIDs() {
		List<String> filterIDs = new ArrayList<String>();
		Cursor filters = getExistingFilters();
		while (filters.moveToNext()) {
			filterIDs.add(filters.getString(CursorHelper.getColumnIndexIgnoreCase(filters, "FilterID")));
		}
		filters.close();
		String[] result = new String[filterIDs.size()];
		return filterIDs.toArray(result);		
	}
	
	private String field;
	private void updateFieldSelection() {
		fieldButton.setText(field);
	}
	private final DialogInterface.OnClickListener onFieldSelectedListener 
		= new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The value is blanked because it was chosen from the previous field's column and may
			// not exist in the new one. Choosing a field also switches the screen to ad hoc mode.
			field = getFilterableFields()[which];	
			value = "";

			useAdHocRadio.setChecked(true);

			updateFieldSelection();
			updateValueSelection();

	        dialog.dismiss();
		}
	};
	private final View.OnClickListener selectFieldListener 
		= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setItems(getFilterableFields(), onFieldSelectedListener);
			builder.setTitle("Select a field");
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	};

	private String qualifier;
	private void updateQualifierSelection() {
		qualifierButton.setText(qualifier);
	}
	private final DialogInterface.OnClickListener onQualifierSelectedListener 
		= new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			qualifier = getQualifiers()[which];	

			updateQualifierSelection();

	        dialog.dismiss();
		}
	};
	private final View.OnClickListener selectQualifierListener 
		= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			
			String[] qualifiers = getQualifiers();
			if (qualifiers == null)
			{
				qualifiers = new String[] { "" };
			}
			
			// The switch to ad hoc happens as soon as the picker opens, so it stays in effect even
			// if the dialog is cancelled.
			useAdHocRadio.setChecked(true);
			
			builder.setItems(qualifiers, onQualifierSelectedListener);
			builder.setTitle("Select a qualifier");
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	};

	private String value;
	private void updateValueSelection() {
		valueButton.setText(value);
	}
	private final DialogInterface.OnClickListener onValueSelectedListener 
		= new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The values are queried again here. The index lines up with the dialog only if the
			// table is unchanged since the list was shown.
			value = getValuesForSelectedField()[which];	

			updateValueSelection();

	        dialog.dismiss();
		}
	};
	private final View.OnClickListener selectValueListener 
		= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

			String[] values = getValuesForSelectedField();
			if (values == null)
			{
				values = new String[] { "" };
			}

			// Like the qualifier picker, opening the value picker selects ad hoc mode before any
			// choice is made.
			useAdHocRadio.setChecked(true);
			
			builder.setItems(values, onValueSelectedListener);
			builder.setTitle("Select a value");
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	};

	private String[] getQualifiers()
	{
		return new String[] { "=", "<>", ">", ">=", "<", "<=" };
	}

	/**
	 * Builds the choices for the value picker from the distinct values of the selected field. The
	 * query groups and orders by that column, so each value appears once, sorted. A blank entry
	 * always comes first so an empty value can be chosen. For rows "B", null, "A", "B", the result
	 * is "", "A", "B".
	 */
	private String[] getValuesForSelectedField()
	{
        Cursor           tableCursor = null;
        ArrayList<String> values = new ArrayList<String>();
        SQLiteDatabase db = null;

        db = ApplicationDatabaseManager.getDatabaseHelper(this, ResourcesHelper.getDatabaseName(this)).getReadableDatabase();

        // The column name and table name are used as given. If field is null or empty, the query
        // has no valid column.
        tableCursor = db.query (this.tableName, new String[]{this.field}, null, null, this.field, null, this.field);

        //add a blank so the user can capture nulls
        values.add("");
        
        if (tableCursor != null)
        {
            // Cycle through the rows
            if (tableCursor.moveToFirst())
            {
                while (!tableCursor.isAfterLast())
                {
                    String value = tableCursor.getString(0);
                    // Nulls are skipped because the leading blank already stands for them. The
                    // contains check also drops a stored empty string that would duplicate that
                    // blank.
                    if (value != null && !values.contains(value))
                    {
                        values.add(value);
                    }

                    tableCursor.moveToNext();
                }
            }
            tableCursor.close();
        }

        String[] result = new String[values.size()];
        return values.toArray(result);		
	}

	private final View.OnClickListener applyListener 
		= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ListSettings settings = getSettings();
			settings.setHasFilter(true);
			settings.setFilterField(field);
			settings.setFilterQualifier(qualifier);
			settings.setFilterValue(value);
			// Both the saved-filter choice and the ad hoc fields are stored whatever the radio
			// says. The saved useExisting flag tells the reader which one applies.
			settings.setUseExisting(useExistingRadio.isChecked());
			settings.setFilterID(filterID);
			settings.setFilterName(filterName);
			FilterActivity.this.finish();
		}
	};
	
	private final View.OnClickListener clearListener 
		= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ListSettings settings = getSettings();
			// Clearing keeps "=" as the qualifier rather than an empty string, so the next visit
			// shows the first entry of getQualifiers.
			settings.setHasFilter(false);
			settings.setFilterField("");
			settings.setFilterQualifier("=");
			settings.setFilterValue("");
			settings.setUseExisting(false);
			settings.setFilterID("");
			settings.setFilterName("");
			FilterActivity.this.finish();
		}
	};
	
}
