/*
 * Base type for one field on an Android form: it keeps a column's id, label, flags and listeners,
 * and leaves the widgets to subclasses through buildLayout, getRootLayout, getValue, onSetValue,
 * setLabel and getContextMenuView. Every constructor stores its arguments first, then calls
 * buildLayout, then registers the subclass's context-menu view with the fragment, tagged with the
 * column id. Value writes go through setValue, which can mute the change listener around
 * onSetValue and then recomputes whether the root layout is shown. Static helpers build the
 * default label, buttons and root layout that subclasses can use.
 */
package com.albevia.fibre.columns;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.ArrayList;

/**
 * Class representing a column
 */
public abstract class UIColumn implements ContextMenu.ContextMenuInfo {

    private static final String TAG = "UIAttribute";
    /**
     * Upper bound on input length; it stays null unless set by a constructor, by setMaxLength or
     * from the FibreColumn's DataLength.
     */
    public Integer maxLength;
    private String id;
    /**
     * Optional alternative id; getDefaultValueId returns id instead while this is null or empty.
     */
    private String defaultValueId;
    private String label;
    /**
     * Label without any suffix, kept so setLabelSuffix always builds from it and suffixes never
     * pile up.
     */
    private String originalLabel;
    private boolean isRequired;
    private boolean isEditable;
    private boolean isReadOnly;
    private boolean hideIfBlank; // hide layout if no value
    private boolean hideOverride; // always hide layout
    /**
     * Stored flag only; nothing in this class reads it, so its effect depends on subclasses
     * reading getHideClear.
     */
    private boolean hideClear;
    private FragmentActivity activity;
    private FibreColumn fibreColumn;
    private UIColumnValueChangedListener valueChangedListenerCallback;
    /**
     * Holds the real listener while disableOnValueChanged has muted valueChangedListenerCallback;
     * enableOnValueChanged moves it back and clears this field.
     */
    private UIColumnValueChangedListener tempListener;
    private UIColumnActionRequestListener actionRequestListenerCallback;
    private Integer displayOrder;
    /**
     * Left null until set; getDisplayFormat turns null into DisplayFormatEnum.None on first read.
     */
    private DbColumnInfo.DisplayFormatEnum displayFormat;

    /**
     * Constructor
     *
     * @param fragment        Current fragment
     * @param id              Column id
     * @param originalLabel   Column label
     * @param required        True if the column is required
     * @param editable        True if the column is editable
     * @param valueChangeCallback An interface that will be called when the value changes
     * @param actionRequestListener
     */
    public UIColumn(Fragment fragment, String id, String originalLabel, boolean required,
                    boolean readOnly, boolean editable, UIColumnValueChangedListener valueChangeCallback,
                    UIColumnActionRequestListener actionRequestListener) {
        // If the fragment is not attached, getActivity returns null and that null is what gets
        // stored.
        setActivity(fragment.getActivity());
        setId(id);
        setIsRequired(required);
        setIsReadOnly(readOnly);
        setIsEditable(editable);
        setOnValueChangedListener(valueChangeCallback);
        setActionRequestListener(actionRequestListener);
        // buildLayout runs inside the superclass constructor, so subclass field initializers have
        // not run yet; every flag and listener is set above it so the layout code can read them.
        buildLayout();
        // label is assigned directly first, so getLabel already returns it when the subclass's
        // setLabel runs, and setLabel is only invoked once buildLayout has created the views.
        this.originalLabel = originalLabel;
        this.label = originalLabel;
        setLabel(originalLabel);

        // Columns without a context-menu view skip registration; otherwise the view carries the
        // column id as its tag so the id can be read back from the view.
        if (getContextMenuView() != null) {
            getContextMenuView().setTag(getId());
            fragment.registerForContextMenu(getContextMenuView());
        }
    }

    /**
     * Constructor
     *
     * @param fragment        Current fragment
     * @param id              Column id
     * @param originalLabel   Column label
     * @param maxLength       Max number of characters
     * @param required        True if the column is required
     * @param editable        True if the column is editable
     * @param valueChangeCallback An interface that will be called when the value changes
     * @param actionRequestListener
     */
    public UIColumn(Fragment fragment, String id, String originalLabel, Integer maxLength, boolean required,
                    boolean readOnly, boolean editable, UIColumnValueChangedListener valueChangeCallback,
                    UIColumnActionRequestListener actionRequestListener) {
        setActivity(fragment.getActivity());
        setId(id);
        // Same sequence as the first constructor, with maxLength stored before buildLayout so the
        // layout can read it.
        setMaxLength(maxLength);
        setIsRequired(required);
        setIsReadOnly(readOnly);
        setIsEditable(editable);
        setOnValueChangedListener(valueChangeCallback);
        setActionRequestListener(actionRequestListener);
        buildLayout();
        this.originalLabel = originalLabel;
        this.label = originalLabel;
        setLabel(originalLabel);

        if (getContextMenuView() != null) {
            getContextMenuView().setTag(getId());
            fragment.registerForContextMenu(getContextMenuView());
        }
    }

    /**
     * Constructor
     *
     * @param fragment        Current fragment
     * @param fibreColumn     Column object
     * @param required        True if the column is required
     * @param editable        True if the column is editable
     * @param hideClear       True to hide the button clear
     * @param valueChangeCallback An interface that will be called when the value changes
     * @param actionRequestListenerCallback
     */
    public UIColumn(Fragment fragment, FibreColumn fibreColumn, boolean required, boolean readOnly,
                    boolean editable, boolean hideClear, UIColumnValueChangedListener valueChangeCallback,
                    UIColumnActionRequestListener actionRequestListenerCallback) {
        setActivity(fragment.getActivity());
        // setFibreColumn fills id, label, originalLabel, maxLength and displayOrder from the
        // column object before buildLayout; unlike the id-and-label constructors, setLabel is not
        // called here.
        setFibreColumn(fibreColumn);
        setIsRequired(required);
        setIsReadOnly(readOnly);
        setIsEditable(editable);
        // hideClear is set before buildLayout so a subclass building its clear button can already
        // read it.
        setHideClear(hideClear);
        setOnValueChangedListener(valueChangeCallback);
        setActionRequestListener(actionRequestListenerCallback);
        buildLayout();

        // getId here returns the FibreColumn's SafeColumnName, or null if the column object was
        // null.
        if (getContextMenuView() != null) {
            getContextMenuView().setTag(getId());
            fragment.registerForContextMenu(getContextMenuView());
        }
    }

    /**
     * Constructor
     *
     * @param fragment        Current fragment
     * @param fibreColumn     Column object
     * @param required        True if the column is required
     * @param editable        True if the column is editable
     * @param valueChangeCallback An interface that will be called when the value changes
     * @param actionRequestListenerCallback
     */
    public UIColumn(Fragment fragment, FibreColumn fibreColumn, boolean required, boolean readOnly,
                    boolean editable, UIColumnValueChangedListener valueChangeCallback,
                    UIColumnActionRequestListener actionRequestListenerCallback) {
        setActivity(fragment.getActivity());
        // Same as the constructor above except that hideClear keeps its default of false.
        setFibreColumn(fibreColumn);
        setIsRequired(required);
        setIsReadOnly(readOnly);
        setIsEditable(editable);
        setOnValueChangedListener(valueChangeCallback);
        setActionRequestListener(actionRequestListenerCallback);
        buildLayout();

        if (getContextMenuView() != null) {
            getContextMenuView().setTag(getId());
            fragment.registerForContextMenu(getContextMenuView());
        }
    }

    /**
     * A new list is built on every call, so one caller changing it does not affect another.
     */
    public static ArrayList<String> getHiddenSystemColumnNames() {
        ArrayList<String> values = new ArrayList<String>();
        values.add("_id");
        values.add("createdby");
        values.add("createdon");
        values.add("id");
        values.add("modifiedby");
        values.add("modifiedon");
        values.add("sitename");
        values.add("rowguid");
        return values;
    }

    public static int getFunctionButtonSize(Context c) {
        // A fixed 48 is passed through ResourcesHelper.getActualPixelsInt, and the result is used
        // as both width and height of the clear, ellipsis and edit buttons.
        int size = 48;
        return ResourcesHelper.getActualPixelsInt(c, size);
    }

    public static RelativeLayout getDefaultRootLayout(Context c, int left, int top, int right, int bottom, boolean setPadding) {
        RelativeLayout rootLayout = new RelativeLayout(c);
        RelativeLayout.LayoutParams relativeLayoutParamsRoot = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // setPadding picks one spacing mode: false puts the four values on the layout params as
        // margins, true applies them as inner padding; both are never applied together.
        if(!setPadding)
            relativeLayoutParamsRoot.setMargins(left, top, right, bottom);
        rootLayout.setLayoutParams(relativeLayoutParamsRoot);
        if(setPadding)
            rootLayout.setPadding(left, top, right, bottom);
        // Every default view gets an id from NumberHelper.getRandomInt so RelativeLayout position
        // rules can refer to it; uniqueness rests on that helper.
        rootLayout.setId(NumberHelper.getRandomInt());
        return rootLayout;
    }

    public static TextView getDefaultLabel(Context c, String labelText, boolean highlight) {
        TextView labelTextView = new TextView(c);
        labelTextView.setId(NumberHelper.getRandomInt());
        labelTextView.setText(labelText);
        labelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Labels are always bold; highlight additionally turns the text pure red (255, 0, 0).
        if (highlight) {
            labelTextView.setTextColor(Color.rgb(255, 0, 0));
        }
        return labelTextView;
    }

    public static Button getDefaultClearButton(Context c, View.OnClickListener clickListener) {
        Button buttonClear = new Button(c);
        buttonClear.setId(NumberHelper.getRandomInt());
        // Clear and ellipsis buttons differ only in their text; both are square at
        // getFunctionButtonSize and call the given listener on click.
        buttonClear.setText("X");
        int size = getFunctionButtonSize(c);
        RelativeLayout.LayoutParams linearLayoutParamsClearButton = new RelativeLayout.LayoutParams(size, size);
        buttonClear.setLayoutParams(linearLayoutParamsClearButton);
        buttonClear.setOnClickListener(clickListener);
        return buttonClear;
    }

    public static Button getDefaultEllipsisButton(Context c, View.OnClickListener clickListener) {
        Button buttonEllipsis = new Button(c);
        buttonEllipsis.setId(NumberHelper.getRandomInt());
        buttonEllipsis.setText("...");
        int size = getFunctionButtonSize(c);
        RelativeLayout.LayoutParams linearLayoutParamsClearButton = new RelativeLayout.LayoutParams(size, size);
        buttonEllipsis.setLayoutParams(linearLayoutParamsClearButton);
        buttonEllipsis.setOnClickListener(clickListener);
        return buttonEllipsis;
    }

    public static ImageButton getDefaultEditButton(Context c, View.OnClickListener clickListener) {
        ImageButton button = new ImageButton(c);
        button.setId(NumberHelper.getRandomInt());
        // Uses the platform's stock edit icon, so no app drawable is needed.
        button.setImageDrawable(c.getResources().getDrawable(android.R.drawable.ic_menu_edit));
        int size = getFunctionButtonSize(c);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(clickListener);
        return button;
    }

    /**
     * Sets the value of this column
     *
     * @param value
     */
    public void setValue(String value) {
        // The single-argument form always notifies the change listener.
        setValue(value, false);
    }

    @Override
    public String toString() {
        // Example: label "Name" with value "Ann" prints "Name = Ann".
        return String.format("%s = %s", getLabel(), getValue());
    }

    public boolean getHideIfBlank() {
        return hideIfBlank;
    }

    public void setHideIfBlank(boolean hideIfBlank) {
        this.hideIfBlank = hideIfBlank;
        // Visibility is recomputed at once, which calls getRootLayout and getValue, so this must
        // not run before buildLayout has produced the layout.
        updateRootLayoutVisibility();
    }

    public boolean getHideClear() {
        return hideClear;
    }

    public void setHideClear(boolean hideClear) {
        this.hideClear = hideClear;
    }

    public boolean getHideOverride() {
        return hideOverride;
    }

    public void setHideOverride(boolean hideOverride) {
        this.hideOverride = hideOverride;
        // hideOverride outranks hideIfBlank: when true the layout is GONE whatever the value.
        updateRootLayoutVisibility();
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public DbColumnInfo.DisplayFormatEnum getDisplayFormat() {
        // Lazily fills in None so callers never get null back.
        if (displayFormat == null)
            displayFormat = DbColumnInfo.DisplayFormatEnum.None;
        return displayFormat;
    }

    public void setDisplayFormat(DbColumnInfo.DisplayFormatEnum displayFormat) {
        this.displayFormat = displayFormat;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    private void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }


    public FibreColumn getFibreColumn() {
        return fibreColumn;
    }

    private void setFibreColumn(FibreColumn fibreColumn) {
        this.fibreColumn = fibreColumn;
        // A null column leaves id, label and the other derived fields untouched.
        if (fibreColumn != null) {
            this.displayOrder = fibreColumn.ColumnOrder;
            this.id = fibreColumn.SafeColumnName;
            this.label = fibreColumn.ColumnName;
            this.maxLength = fibreColumn.DataLength;
            // originalLabel copies the column's ColumnName, which setLabelSuffix later decorates.
            this.originalLabel = label;
        }
    }

    protected abstract void buildLayout();

    /**
     * Returns the root RelativeLayout of this column
     *
     * @return RelativeLayout
     */
    public abstract RelativeLayout getRootLayout();

    /**
     * Returns the value of this object as a String
     *
     * @return String representation of the current value
     */
    public abstract String
    getValue();

    /**
     * Performs action to set the value of the field
     *
     * @param value
     */
    protected abstract void onSetValue(String value);

    /**
     * Should set the focus of the main control in the UI column
     * by default, do nothing
     */
    public void setFocus() {
    }

    /**
     * Sets the new value of this column and suppresses the onValueChanged functionality if notifyListener is false
     * @param value
     * @param notifyListener
     */
    public void setValue(String value, boolean notifyListener) {
        // With notifyListener false the listener is parked in tempListener while onSetValue runs,
        // so a subclass calling onValueChanged during the write reaches no one; it is restored
        // right after.
        if (! notifyListener)
            disableOnValueChanged();
        onSetValue(value);
        if (! notifyListener)
            enableOnValueChanged();
        // Runs in both cases, so a value that becomes empty hides the layout when hideIfBlank is
        // set.
        updateRootLayoutVisibility();
    }

    /**
     * Returns the label of this column
     *
     * @return
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the label of this column
     *
     * @param label
     */
    public abstract void setLabel(String label);

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Returns the id of this column
     *
     * @return
     */
    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    public String getDefaultValueId() {
        // Falls back to id for both null and empty strings.
        if (TextUtils.isEmpty(defaultValueId))
            return id;
        return defaultValueId;
    }

    public void setDefaultValueId(String value) {
        defaultValueId = value;
    }

    /**
     * Returns the additional data if set on this UIColumn
     *
     * @return
     */
    public abstract Object getAdditionalData();

    /**
     * Returns true if this control is required, false otherwise
     *
     * @return
     */
    public boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Returns the view to use for the context menu
     *
     * @return
     */
    public abstract View getContextMenuView();

    /**
     * Returns the assigned listener for when the value changes
     *
     * @return
     */
    public UIColumnValueChangedListener getOnValueChangedListener() {
        return valueChangedListenerCallback;
    }

    protected void setOnValueChangedListener(UIColumnValueChangedListener listener) {
        valueChangedListenerCallback = listener;
    }

    /**
     * Returns the assigned listener for when a specific action is requested
     * @return
     */
    public UIColumnActionRequestListener getActionRequestListener() {
        return actionRequestListenerCallback;
    }

    protected void setActionRequestListener(UIColumnActionRequestListener listener) {
        actionRequestListenerCallback = listener;
    }

    /**
     * Should be called by each sub class when the value changes
     */
    protected void onValueChanged() {
        Log.d(TAG, "onValueChanged");
        // No-op while no listener is set, which includes the window in which setValue has muted
        // it.
        if (valueChangedListenerCallback != null) {
            valueChangedListenerCallback.onValueChanged(this);
        }
    }

    /**
     * Disables the listener that is called when the value changes
     */
    protected void disableOnValueChanged() {
        // temp save listener callback
        tempListener = valueChangedListenerCallback;
        valueChangedListenerCallback = null;
    }


    /**
     * Enables the listener that is called when the value changes
     */
    protected void enableOnValueChanged() {
        // set listener callback back
        valueChangedListenerCallback = tempListener;
        // Clearing tempListener leaves no second reference once the real listener is back.
        tempListener = null;
    }

    public void setLabelSuffix(String suffix) {
        // Example: originalLabel "Price" with suffix "EUR" gives "Price (EUR)"; a null or empty
        // suffix restores plain "Price".
        if (TextUtils.isEmpty(suffix))
            setLabel(originalLabel);
        else
            setLabel(String.format("%s (%s)", originalLabel, suffix));
    }

    private void updateRootLayoutVisibility() {
        boolean isIfBlank = getHideIfBlank();
        boolean isBlank = TextUtils.isEmpty(getValue());
        // Hidden when hideIfBlank is on and getValue is null or empty, or whenever hideOverride is
        // on; e.g. hideIfBlank true with value "" gives GONE, the same with value "3" gives
        // VISIBLE.
        boolean hide = isIfBlank && isBlank;
        hide = hide || getHideOverride();
        getRootLayout().setVisibility((hide) ? View.GONE : View.VISIBLE);
    }


    /**
     * Lets a column type expose updateInputType; nothing in this class calls it.
     */
    public interface InputTypeInterface {
        void updateInputType();
    }

}
