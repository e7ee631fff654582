/*
 * Shows one DbObject read-only in a dialog by building its fields as UIColumn views through
 * BuildViewHelper and filling each with the object's string value for that column id. Button flags
 * and custom function arrays travel in the fragment arguments and are read lazily. The object,
 * settings and database are plain fields that initialise must set before the dialog resumes.
 * Column labels can be replaced by per-table display names loaded through Setting, and the column
 * list is built once and reused on later resumes. Open, custom function and confirmed delete
 * clicks close the dialog and report to listeners the caller supplies.
 */
package com.albevia.fibre.fragments;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.columns.UIColumn;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.fibre.helpers.BuildViewHelper;
import com.albevia.fibre.interfaces.HtmlInterface;
import com.albevia.fibre.listeners.CustomFunctionListener;
import com.albevia.fibre.listeners.DbObjectListener;
import com.albevia.fibre.tasks.parameters.BuildViewParameters;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DbObjectDialogFragment2 extends DialogFragment
{
    private DbObject object;
    private FibreSettings settings;
    private SQLiteDatabase database;

    /**
     * Boxed so that null can mean the value has not yet been read from the arguments; allowOpen
     * follows the same rule.
     */
    private Boolean allowCustom;
    private int[] customFunctionResourceIds;
    private String[] customFunctionNames;
    /**
     * Not stored in the arguments; stays false unless setAllowDelete is called before the dialog
     * resumes.
     */
    private boolean allowDelete;
    private Boolean allowOpen;

    private Button openButton;
    private Button deleteButton;
    private Button closeButton;
    /**
     * Built once by getUIColumns and reused across resumes.
     */
    private List<UIColumn> uiColumns;
    private LinearLayout attributesHost;

    private DbObjectListener openCallback;
    private DbObjectListener deleteCallback;
    private CustomFunctionListener customFunctionCallback;

    public static DbObjectDialogFragment2 instanceOf(boolean allowCustomFunctions, int[] customFunctionResourceIds, String[] customFunctionNames)
    {
        // Keeps the Open button visible by passing allowOpen as true.
        return instanceOf(true, allowCustomFunctions, customFunctionResourceIds, customFunctionNames);
    }

    /**
     * Only these flags and arrays go into the arguments; the object, settings and database still
     * have to be supplied through initialise.
     */
    public static DbObjectDialogFragment2 instanceOf(boolean allowOpen, boolean allowCustomFunctions, int[] customFunctionResourceIds, String[] customFunctionNames)
    {
        DbObjectDialogFragment2 dialogFragment = new DbObjectDialogFragment2();

        Bundle args = new Bundle();
        args.putBoolean("AllowOpen", allowOpen);
        args.putBoolean("AllowCustomFunction", allowCustomFunctions);
        args.putIntArray("CustomFunctionResourceId", customFunctionResourceIds);
        args.putStringArray("CustomFunctionName", customFunctionNames);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Looks up the column id in the map ignoring case and falls back to the column's own label;
     * for example, key "Name" with value "Full name" relabels a column whose id is "NAME".
     */
    public static String getColumnDisplayName(Hashtable<String, String> columnDisplayNames, UIColumn uiColumn)
    {
        String label = uiColumn.getLabel();
        if (columnDisplayNames != null)
            for (Map.Entry<String, String> entry : columnDisplayNames.entrySet())
                if (entry.getKey().equalsIgnoreCase(uiColumn.getId()))
                {
                    label = entry.getValue();
                    break;
                }
        return label;
    }

    /**
     * Does nothing when no column has that id or when the column does not implement HtmlInterface;
     * otherwise StringHelper combines the value and description into one Spanned for the column.
     */
    protected void setHtml(String columnName, String value, String description)
    {
        UIColumn uiColumn = this.getUIColumn(columnName);
        if (uiColumn == null)
            return;

        if (uiColumn instanceof HtmlInterface)
        {
            Spanned spanned = StringHelper.getValueAndDescription(value, description);
            ((HtmlInterface) uiColumn).setHtml(spanned);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.db_object_dialog, container);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume and dereferences the object, so initialise must have been called
        // first.
        this.buildUI();
    }

    /**
     * Reads the argument once and caches it; with no arguments or no "AllowOpen" key, it defaults
     * to true.
     */
    private boolean getAllowOpen()
    {
        if (this.allowOpen == null)
            if (this.getArguments() == null)
                this.allowOpen = true;
            else
                this.allowOpen = this.getArguments().getBoolean("AllowOpen", true);
        return this.allowOpen;
    }

    protected boolean getAllowDelete()
    {
        return this.allowDelete;
    }

    public void setAllowDelete(boolean allowDelete)
    {
        this.allowDelete = allowDelete;
    }

    /**
     * Cached the same way as getAllowOpen, but defaults to false.
     */
    private boolean getAllowCustomFunctions()
    {
        if (this.allowCustom == null)
            if (this.getArguments() == null)
                this.allowCustom = false;
            else
                this.allowCustom = this.getArguments().getBoolean("AllowCustomFunction", false);
        return this.allowCustom;
    }

    /**
     * Copies the array from the arguments on the first call; if the arguments hold none, the field
     * stays null and later calls look again.
     */
    private int[] getCustomFunctionResourceIds()
    {
        if (this.customFunctionResourceIds == null && this.getArguments() != null)
            this.customFunctionResourceIds = this.getArguments().getIntArray("CustomFunctionResourceId");
        return this.customFunctionResourceIds;
    }

    private String[] getCustomFunctionNames()
    {
        if (this.customFunctionNames == null && this.getArguments() != null)
            this.customFunctionNames = this.getArguments().getStringArray("CustomFunctionName");
        return this.customFunctionNames;
    }

    /**
     * Returns null when names are missing or the index is out of range; with names {"A"}, index 1
     * gives null.
     */
    private String getCustomFunctionName(int index)
    {
        String[] names = this.getCustomFunctionNames();
        if (names == null)
            return null;
        else if (index < names.length && index >= 0)
            return names[index];
        else
            return null;
    }

    protected LinearLayout getAttributesHost()
    {
        return attributesHost;
    }

    protected SQLiteDatabase getDatabase()
    {
        return this.database;
    }

    protected DbObject getObject()
    {
        return this.object;
    }

    protected FibreSettings getSettings()
    {
        return settings;
    }

    /**
     * Must run before the dialog resumes, because buildUI and column building read these fields.
     */
    public void initialise(DbObject object, FibreSettings settings, SQLiteDatabase database)
    {
        this.object = object;
        this.settings = settings;
        this.database = database;
    }

    public void initialise(DbObject object, FibreSettings settings)
    {
        this.object = object;
        this.settings = settings;
        // Takes the settings' default database, so settings must not be null here.
        this.database = settings.getDefaultDatabase();
    }

    public void setOnOpenedListener(DbObjectListener openCallback)
    {
        this.openCallback = openCallback;
    }

    public void setOnDeletedListener(DbObjectListener deleteCallback)
    {
        this.deleteCallback = deleteCallback;
    }

    protected void buildUI()
    {
        View view = this.getView();

        getDialog().setTitle(this.getObject().getTableInfo().labelSingular());

        this.openButton = (Button) view.findViewById(R.id.open);
        // The listeners are final fields created when the fragment is constructed, so they exist
        // before any button is wired.
        openButton.setOnClickListener(this.openListener);
        openButton.setText("Open");
        if (!this.getAllowOpen())
            openButton.setVisibility(Button.GONE);

        this.deleteButton = (Button) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this.deleteListener);

        deleteButton.setText("Delete");
        if (!this.getAllowDelete())
            deleteButton.setVisibility(Button.GONE);

        if (this.getAllowCustomFunctions())
        {
            LinearLayout buttonHost = (LinearLayout) view.findViewById(R.id.button_host);
            // Clearing first stops repeated resumes from adding duplicate custom buttons.
            buttonHost.removeAllViews();
            int[] customFunctionResourceIds = this.getCustomFunctionResourceIds();
            if (customFunctionResourceIds != null)
            {
                int index = 0;
                for (int customFunctionResourceId : customFunctionResourceIds)
                {
                    Drawable d = getResources().getDrawable(customFunctionResourceId);
                    // setCompoundDrawables uses the drawable's existing bounds, so they are set
                    // here to its minimum size.
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    // Zero width with weight 1 splits the host width equally among the custom
                    // buttons.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    Button customFunctionButton = new Button(this.getActivity());
                    customFunctionButton.setCompoundDrawables(null, d, null, null);
                    customFunctionButton.setText(this.getCustomFunctionName(index));
                    customFunctionButton.setOnClickListener(this.customFunctionListener);
                    customFunctionButton.setLayoutParams(params);
                    customFunctionButton.setTextAppearance(this.getActivity(), android.R.style.TextAppearance_Small);
                    buttonHost.addView(customFunctionButton);
                    index++;
                }
            }
        }

        this.closeButton = (Button) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this.closeListener);

        this.attributesHost = (LinearLayout) view.findViewById(R.id.attributes_host);

        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // getUIColumns builds the columns only on the first resume, after attributesHost is
        // assigned above; later resumes just refresh the values.
        this.updateUI(this.getUIColumns());
    }

    /**
     * Builds the read-only view into attributesHost, so it must run after buildUI has found that
     * layout. Field settings come from a helper keyed by the object's class, the current
     * publication's site name and the username. A null result becomes an empty list, and each
     * returned column's label may then be replaced by a configured display name.
     */
    public List<UIColumn> buildUIColumns()
    {
        BuildViewHelper buildViewHelper = new BuildViewHelper(this, this.attributesHost,
                DbObject.getFieldSettingHelper(settings, this.getObject().getClass(), settings.getCurrentPublication().siteName, settings.getUsername()));
        BuildViewParameters parameters = new BuildViewParameters();
        parameters.tableName = this.getObject().getLocalTableName();
        parameters.businessRules = this.getObject().getBusinessRules(this.settings, this.database);
        parameters.database = this.database;
        // No listeners are attached because the columns are only viewed, never edited.
        parameters.actionRequestListener = null;
        parameters.valueChangedListener = null;
        parameters.isReadOnly = true;
        parameters.isViewableOnly = true;

        List<UIColumn> uiColumns = buildViewHelper.buildView(parameters);
        if (uiColumns == null)
            return new ArrayList<>();
        for (UIColumn uiColumn : uiColumns)
            uiColumn.setLabel(getColumnDisplayName(this.getColumnDisplayNames(), uiColumn));

        return uiColumns;
    }

    public List<UIColumn> getUIColumns()
    {
        if (this.uiColumns == null)
            this.uiColumns = this.buildUIColumns();
        return this.uiColumns;
    }

    /**
     * Scans the columns in order, comparing ids while ignoring case; null entries are skipped and
     * the first match wins.
     */
    protected UIColumn getUIColumn(String columnName)
    {
        for (UIColumn uiColumn : this.getUIColumns())
            if (uiColumn != null && uiColumn.getId().equalsIgnoreCase(columnName))
                return uiColumn;
        return null;
    }

    private Hashtable<String, String> columnDisplayNames;

    /**
     * Loaded once from the database for this table's plural label and the current site name, then
     * cached.
     */
    private Hashtable<String, String> getColumnDisplayNames()
    {
        if (this.columnDisplayNames == null)
            this.columnDisplayNames = Setting.getColumnDisplayNames(this.getDatabase(), this.getServerTableName(), this.getSettings().getCurrentSitename());
        return this.columnDisplayNames;
    }

    public String getServerTableName()
    {
        return this.getObject().getTableInfo().labelPlural();
    }

    /**
     * Sets each non-null column's value to the object's string value for that column id; nothing
     * happens when the object or the list is null.
     */
    protected void updateUI(List<UIColumn> uiColumns)
    {
        if (this.getObject() != null && uiColumns != null)
        {
            for (UIColumn uiColumn : uiColumns)
            {
                if (uiColumn == null)
                    continue;
                uiColumn.setValue(this.getObject().getStringValue(this.getActivity(), uiColumn.getId()));
            }
        }
    }

    private final View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dismiss();
        }
    };

    private final View.OnClickListener openListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Always closes the dialog first, then passes the object to the open listener if one
            // is set.
            dismiss();
            if (openCallback != null)
                openCallback.listen(getObject());
        }
    };

    private final View.OnClickListener customFunctionListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Closes the dialog first; the callback then receives the clicked button's text as the
            // function name.
            dismiss();
            if (customFunctionCallback != null)
            {
                TextView buttonText = (TextView) view;
                customFunctionCallback.listen(buttonText.getText().toString(), getObject());
            }
        }
    };

    public void setCustomFunctionListener(CustomFunctionListener customFunctionCallback)
    {
        this.customFunctionCallback = customFunctionCallback;
    }

    private final DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Deletes, shows the deleted message, closes the dialog, then passes the deleted
            // instance to the delete listener; the button index in which is not checked.
            getObject().delete(getSettings());

            Toast.makeText(getActivity(), getObject().getDeletedMessage(), Toast.LENGTH_LONG).show();

            // After deleting, just close the dialog
            dismiss();

            if (deleteCallback != null)
                deleteCallback.listen(getObject());
        }
    };

    private final View.OnClickListener deleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The object's own prompt decides when confirmDeleteListener runs.
            getObject().promptDelete(getActivity(), null, confirmDeleteListener);
        }
    };
}
