/*
 * Shows one DbObject read-only in a dialog and turns clicks on its Open, Delete, Close and custom
 * function buttons into calls on callbacks the caller supplies. A factory fills the fields, and
 * onResume rebuilds the whole view from them each time the dialog resumes. The click listeners are
 * created on first request and then reused. Display rules are computed lazily from the object and
 * settings, then passed to DbObjectHelper both to lay out the label/value list and to fill in its
 * values. Delete goes through the object's own confirmation prompt before the object is deleted
 * and the delete callback is told.
 */
package com.albevia.fibre.fragments;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.columns.UIColumn;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.DbObjectHelper;
import com.albevia.fibre.listeners.CustomFunctionListener;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.mvc.LabelValueListControl;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.shared.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Read-only detail dialog for one DbObject, with optional Open, Delete and custom function
 * buttons. All state is held in plain fields, not in arguments, so a dialog recreated by the
 * system after process death has no object or settings and is dismissed when it resumes.
 */
public class DbObjectDialogFragment<T extends DbObject, S extends FibreSettings> extends DialogFragment
{
    /**
     * Cached display rules; stays null until getDisplayRules computes them or setDisplayRules
     * supplies a list.
     */
    private List<ValueDisplayRule> displayRules;
    private T object;
    private S settings;

    private boolean allowCustomFunctions;
    private int[] customFunctionResourceIds;
    private String[] customFunctionNames;
    private boolean allowDelete;
    private boolean allowOpen;
    private boolean dismissWhenOpenSelected;
    /**
     * Defaults to false, so the Open button reads just "Open" unless a caller turns this on.
     */
    private boolean showObjectTypeInOpenButtonText;

    private Button openButton;
    private Button deleteButton;
    private Button closeButton;
    private LabelValueListControl viewListControl;
    private LinearLayout attributesHost;
    private ScrollView scrollContainer;

    /**
     * Any of these callbacks may stay null; each click handler checks for null before calling.
     */
    private ObjectCallback<T> openCallback;
    private ObjectCallback<T> deleteCallback;
    private CustomFunctionListener customFunctionCallback;

    /**
     * Overload that keeps the Open button visible by passing allowOpen as true.
     */
    public static <T extends DbObject, S extends FibreSettings> DbObjectDialogFragment<T, S> instanceOf(S settings, T dbObject, boolean allowCustomFunctions,
                                                                                                        int[] customFunctionResourceIds, String[] customFunctionNames,
                                                                                                        boolean dismissWhenOpenSelected)
    {
        return instanceOf(settings, dbObject, allowCustomFunctions, customFunctionResourceIds, customFunctionNames, dismissWhenOpenSelected, true);
    }

    /**
     * Delete is always turned off here, so a caller must call setAllowDelete(true) on the result
     * before the dialog resumes to show the Delete button. Showing the object type in the Open
     * text likewise stays off until setShowObjectTypeInOpenButtonText is called.
     */
    public static <T extends DbObject, S extends FibreSettings> DbObjectDialogFragment<T, S> instanceOf(S settings, T dbObject, boolean allowCustomFunctions,
                                                                                                        int[] customFunctionResourceIds, String[] customFunctionNames,
                                                                                                        boolean dismissWhenOpenSelected,
                                                                                                        boolean allowOpen)
    {
        DbObjectDialogFragment<T, S> dialogFragment = new DbObjectDialogFragment<T, S>();

        dialogFragment.setSettings(settings);
        dialogFragment.setObject(dbObject);
        dialogFragment.setAllowOpen(allowOpen);
        dialogFragment.setAllowDelete(false);
        dialogFragment.setAllowCustomFunctions(allowCustomFunctions);
        dialogFragment.setCustomFunctionResourceIds(customFunctionResourceIds);
        dialogFragment.setCustomFunctionNames(customFunctionNames);
        dialogFragment.setDismissWhenOpenSelected(dismissWhenOpenSelected);

        return dialogFragment;
    }

    /**
     * Starts from the column's own label and replaces it with the value of the first map entry
     * whose key equals the column id, ignoring case. For example, a column with id "street" and
     * label "Street" plus a map holding "STREET" -> "Road" yields "Road", while a null map or no
     * matching key keeps "Street". If two keys differ only in case, the winner depends on the
     * Hashtable's iteration order.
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

    protected boolean getShowObjectTypeInOpenButtonText()
    {
        return showObjectTypeInOpenButtonText;
    }

    public void setShowObjectTypeInOpenButtonText(boolean showObjectTypeInOpenButtonText)
    {
        this.showObjectTypeInOpenButtonText = showObjectTypeInOpenButtonText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.db_object_dialog_2, container);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // With no object there is nothing to show, and buildUI would dereference it, so the dialog
        // closes instead.
        if (this.getObject() == null)
        {
            dismiss();
            return;
        }
        // Runs on every resume, so each resume rebuilds the buttons and the label/value list from
        // the current field values.
        buildUI();
    }

    public boolean getDismissWhenOpenSelected()
    {
        return dismissWhenOpenSelected;
    }

    public void setDismissWhenOpenSelected(boolean dismissWhenOpenSelected)
    {
        this.dismissWhenOpenSelected = dismissWhenOpenSelected;
    }

    private boolean getAllowOpen()
    {
        return this.allowOpen;
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setAllowOpen(Boolean allowOpen)
    {
        this.allowOpen = allowOpen;
    }

    protected boolean getAllowDelete()
    {
        return this.allowDelete;
    }

    public void setAllowDelete(boolean allowDelete)
    {
        this.allowDelete = allowDelete;
    }

    private boolean getAllowCustomFunctions()
    {
        return this.allowCustomFunctions;
    }

    /**
     * Same unboxing rule as setAllowOpen: passing null throws NullPointerException.
     */
    public void setAllowCustomFunctions(Boolean allowCustomFunctions)
    {
        this.allowCustomFunctions = allowCustomFunctions;
    }

    private int[] getCustomFunctionResourceIds()
    {
        return this.customFunctionResourceIds;
    }

    public void setCustomFunctionResourceIds(int[] custonFunctionResourceIds)
    {
        this.customFunctionResourceIds = custonFunctionResourceIds;
    }

    private String[] getCustomFunctionNames()
    {
        return this.customFunctionNames;
    }

    public void setCustomFunctionNames(String[] customFunctionNames)
    {
        this.customFunctionNames = customFunctionNames;
    }

    /**
     * Maps a custom button's position to its name. It returns null when no names were given or the
     * index is outside the array; with names {"Call","Map"}, index 1 gives "Map" and index 2 gives
     * null.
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

    /**
     * Requires settings to be set, because the database comes from the settings' default.
     */
    protected SQLiteDatabase getDatabase()
    {
        return this.getSettings().getDefaultDatabase();
    }

    protected T getObject()
    {
        return object;
    }

    public void setObject(T object)
    {
        this.object = object;
    }

    protected S getSettings()
    {
        return settings;
    }

    public void setSettings(S settings)
    {
        this.settings = settings;
    }

    private void updateAllViews()
    {
        DbObjectHelper.updateAllViews(getActivity(), this.getObject(), viewListControl, getDisplayRules(), false);
    }

    public void setOpenRequestCallback(ObjectCallback<T> openCallback)
    {
        this.openCallback = openCallback;
    }

    public void setObjectDeletedCallback(ObjectCallback<T> deleteCallback)
    {
        this.deleteCallback = deleteCallback;
    }

    /**
     * Needs the fragment's view and dialog, which exist by onResume, and a non-null object for the
     * title.
     */
    protected void buildUI()
    {
        View view = this.getView();

        getDialog().setTitle(this.getObject().getTableInfo().labelSingular());

        this.openButton = (Button) view.findViewById(R.id.open);
        // getOpenListener hands back the same cached listener on every rebuild.
        openButton.setOnClickListener(this.getOpenListener());
        String openButtonText = "Open";
        if (this.getShowObjectTypeInOpenButtonText())
        {
            // For example, with the singular label "Customer" the button reads "Open Customer".
            openButtonText = "Open " + this.getObject().getTableInfo().labelSingular();
        }
        openButton.setText(openButtonText);
        if (!this.getAllowOpen())
            openButton.setVisibility(View.GONE);

        this.deleteButton = (Button) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this.getDeleteListener());

        deleteButton.setText("Delete");
        if (!this.getAllowDelete())
            deleteButton.setVisibility(View.GONE);

        if (this.getAllowCustomFunctions())
        {
            LinearLayout buttonHost = (LinearLayout) view.findViewById(R.id.button_host);
            // Clearing first stops repeated resumes from stacking a second copy of every custom
            // button.
            buttonHost.removeAllViews();
            int[] customFunctionResourceIds = this.getCustomFunctionResourceIds();
            if (customFunctionResourceIds != null)
            {
                int index = 0;
                for (int customFunctionResourceId : customFunctionResourceIds)
                {
                    // Creates one button per resource id, with names indexed in parallel, so an id
                    // with no matching name gets a button with null text.
                    Drawable d = getResources().getDrawable(customFunctionResourceId);
                    // setCompoundDrawables uses the drawable's existing bounds, so they are set
                    // here to its minimum size.
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    // Zero width with weight 1 makes the custom buttons share the host's width
                    // equally; three buttons each get a third.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    Button customFunctionButton = new Button(this.getActivity());
                    customFunctionButton.setCompoundDrawables(null, d, null, null);
                    customFunctionButton.setText(this.getCustomFunctionName(index));
                    // Every custom button shares one listener, which tells them apart only by
                    // their displayed text.
                    customFunctionButton.setOnClickListener(this.getCustomFunctionListener());
                    customFunctionButton.setLayoutParams(params);
                    customFunctionButton.setTextAppearance(this.getActivity(), android.R.style.TextAppearance_Small);
                    buttonHost.addView(customFunctionButton);
                    index++;
                }
            }
        }

        this.closeButton = (Button) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this.getCloseListener());

        this.attributesHost = (LinearLayout) view.findViewById(R.id.attributes_host);

        // Stretches the dialog window to full width while its height follows the content.
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        scrollContainer = (ScrollView) view.findViewById(R.id.scroll);

        // A new list control is created on every rebuild and bound to the scroll view.
        viewListControl = new LabelValueListControl(this.getActivity(), scrollContainer);

        // This call and updateAllViews both use the cached rule list from getDisplayRules: this
        // one lays out the rows and updateAllViews fills in their values.
        DbObjectHelper.buildDisplay(this.getActivity(), scrollContainer, viewListControl, getDisplayRules(), true, false, false);
        updateAllViews();
    }

    /**
     * Computed from the object and settings on first use and then cached. A list given through
     * setDisplayRules beforehand takes precedence, and setting null makes the next call compute it
     * again.
     */
    public List<ValueDisplayRule> getDisplayRules()
    {
        if (this.displayRules == null)
            this.displayRules = this.getObject().getValueDisplayRules(this.getSettings(), true);
        return displayRules;
    }

    public void setDisplayRules(List<ValueDisplayRule> displayRules)
    {
        this.displayRules = displayRules;
    }

    /**
     * Returns the table info's plural label.
     */
    public String getServerTableName()
    {
        return this.getObject().getTableInfo().labelPlural();
    }

    /**
     * Created on first request and cached in openListener, so every rebuild attaches the same
     * instance.
     */
    private View.OnClickListener getOpenListener()
    {
        if (this.openListener == null)
            this.openListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismisses before the callback only when configured to. The object field
                    // survives dismissal, so getObject still supplies it to the callback.
                    if (getDismissWhenOpenSelected())
                        dismiss();
                    if (openCallback != null)
                        openCallback.listen(getObject());
                }
            };
        return openListener;
    }

    private View.OnClickListener openListener;

    private final View.OnClickListener getDeleteListener()
    {
        if (this.deleteListener == null)
            this.deleteListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The object shows its own delete prompt, and the deletion itself happens in
                    // the confirm listener passed here.
                    getObject().promptDelete(getActivity(), null, getConfirmDeleteListener());
                }
            };
        return deleteListener;
    }

    private View.OnClickListener deleteListener;

    private DialogInterface.OnClickListener getConfirmDeleteListener()
    {
        if (this.confirmDeleteListener == null)
            this.confirmDeleteListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Deletes through the settings, shows the object's deleted message, closes
                    // this dialog, then hands the same, now deleted, instance to the delete
                    // callback. The button index in which is not checked.
                    getObject().delete(getSettings());

                    Toast.makeText(getActivity(), getObject().getDeletedMessage(), Toast.LENGTH_LONG).show();

                    // After deleting, just close the dialog
                    dismiss();

                    if (deleteCallback != null)
                        deleteCallback.listen(getObject());
                }
            };
        return confirmDeleteListener;
    }

    private DialogInterface.OnClickListener confirmDeleteListener;

    private final View.OnClickListener getCloseListener()
    {
        if (this.closeListener == null)
            this.closeListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dismiss();
                }
            };
        return closeListener;
    }

    private View.OnClickListener closeListener;

    private View.OnClickListener getCustomFunctionListener()
    {
        if (this.customFunctionListener == null)
            this.customFunctionListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog closes before the callback check, so it closes whether or not a
                    // callback is set.
                    dismiss();
                    if (customFunctionCallback != null)
                    {
                        TextView buttonText = (TextView) view;
                        // The callback receives the button's displayed text as the function name,
                        // so buttons that share a name cannot be told apart.
                        customFunctionCallback.listen(buttonText.getText().toString(), getObject());
                    }
                }
            };
        return customFunctionListener;
    }

    /**
     * Without a callback set here, a custom function click only closes the dialog.
     */
    public void setCustomFunctionListener(CustomFunctionListener customFunctionCallback)
    {
        this.customFunctionCallback = customFunctionCallback;
    }

    private View.OnClickListener customFunctionListener;
}
