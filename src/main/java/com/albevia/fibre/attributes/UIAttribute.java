/*
 * Base for a form field widget that keeps its activity, id, label, required, read-only and
 * editable flags, an optional maximum length and a change listener. A subclass builds its views in
 * buildLayout, which the constructor calls after the flags and listener are set and before the
 * label is shown. The constructor can also register a view for the activity's context menu. Value
 * changes reach the listener through onValueChanged, which can be muted and restored around
 * programmatic updates. Static helpers create the default label, root layout and buttons, each
 * with an id from NumberHelper.getRandomInt.
 */
package com.albevia.fibre.attributes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ResourcesHelper;

public abstract class UIAttribute {
    private static final String TAG = "UIAttribute";

    private AppCompatActivity activity;
    public AppCompatActivity getActivity() {
        return activity;
    }
    private void setActivity(AppCompatActivity value) {
        activity = value;
    }

    private String label;
    public String getLabel() {
        return label;
    }

    /**
     * Called by the constructor after buildLayout and after the label field is stored, so an
     * implementation can write into views it has just created.
     */
    public abstract void setLabel(String value);

    private String id;
    public String getId() {
        return id;
    }
    private void setId(String value) {
        id = value;
    }

    private boolean isRequired;
    public boolean getIsRequired() {
        return isRequired;
    }
    private void setIsRequired(boolean value) {
        isRequired = value;
    }

    public abstract String getValue();
    public abstract void setValue(String value);

    public abstract Object getAdditionalData();

    private boolean isReadOnly;
    public boolean getIsReadOnly() {
        return isReadOnly;
    }
    private void setIsReadOnly(boolean value) {
        isReadOnly = value;
    }

    private boolean isEditable;
    public boolean getIsEditable() {
        return isEditable;
    }
    private void setIsEditable(boolean value) {
        isEditable = value;
    }

    protected abstract void buildLayout();

    public abstract View getDefaultMenuView();

    public abstract View getRootLayout();

    private UIAttributeChangedListener onValueChangedListener;
    public  UIAttributeChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }
    protected void setOnValueChangedListener(UIAttributeChangedListener value) {
        onValueChangedListener = value;
    }
    /**
     * Passes this attribute to the listener; without a listener it only logs.
     */
    protected void onValueChanged() {
        Log.d(TAG, "onValueChanged");
        if (onValueChangedListener != null)
            onValueChangedListener.onValueChanged(this);
    }

    /**
     * Holds the listener while notifications are muted.
     */
    private UIAttributeChangedListener tempListener;
    /**
     * Calls must alternate with enableOnValueChanged: a second disable in a row stores null here,
     * so the next enable leaves no listener.
     */
    protected void disableOnValueChanged() {
        tempListener = onValueChangedListener;
        onValueChangedListener = null;
    }

    protected void enableOnValueChanged() {
        onValueChangedListener = tempListener;
        tempListener = null;
    }

    /**
     * Set only by the first constructor; the other leaves it null.
     */
    private Integer maxLength;
    public Integer getMaxLength() { return maxLength; }
    private void setMaxLength(Integer value) { maxLength = value; }

    /**
     * buildLayout runs inside this constructor, so a subclass's own field initializers have not
     * yet run when it is called; only the values set above are available to it.
     */
    public UIAttribute(AppCompatActivity activity, String id, String label, Integer maxLength, boolean isRequired, boolean isReadOnly, boolean isEditable, boolean enableContextMenu, UIAttributeChangedListener onValueChangedListener) {
        setActivity(activity);
        setId(id);
        setMaxLength(maxLength);
        setIsRequired(isRequired);
        setIsReadOnly(isReadOnly);
        setIsEditable(isEditable);
        setOnValueChangedListener(onValueChangedListener);

        buildLayout();

        this.label = label; // set class label property
        setLabel(label); // update label display logic

        // The view is tagged with the attribute id so a context menu handler can tell which
        // attribute was pressed.
        if (enableContextMenu) {
            getActivity().registerForContextMenu(getDefaultMenuView());
            getDefaultMenuView().setTag(getId());
        }
    }

    /**
     * Same steps as the constructor above, except that maxLength stays null.
     */
    public UIAttribute(AppCompatActivity activity, String id, String label, boolean isRequired, boolean isReadOnly, boolean isEditable, boolean enableContextMenu, UIAttributeChangedListener onValueChangedListener) {
        setActivity(activity);
        setId(id);
        setIsRequired(isRequired);
        setIsReadOnly(isReadOnly);
        setIsEditable(isEditable);
        setOnValueChangedListener(onValueChangedListener);

        buildLayout();

        this.label = label; // set class label property
        setLabel(label); // update label display logic

        if (enableContextMenu) {
            getActivity().registerForContextMenu(getDefaultMenuView());
            getDefaultMenuView().setTag(getId());
        }
    }

    /**
     * The four spacing values are used as given, with no unit conversion here. With the flag
     * false, left=16 becomes a 16 margin; with it true, it becomes 16 padding. The random id lets
     * sibling views position themselves relative to this layout.
     */
    public static RelativeLayout getDefaultRootLayout(Context context, int left, int top, int right, int bottom, boolean useDeviceIndependentPixels) {
        RelativeLayout rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // spacing goes to the margins unless the flag is set, then to the padding
        if (!useDeviceIndependentPixels)
            rootLayoutParams.setMargins(left, top, right, bottom);
        rootLayout.setLayoutParams(rootLayoutParams);
        if (useDeviceIndependentPixels)
            rootLayout.setPadding(left, top, right, bottom);
        rootLayout.setId(NumberHelper.getRandomInt());
        return rootLayout;
    }

    /**
     * The 48 is converted by ResourcesHelper.getActualPixelsInt, and every function button below
     * uses the result for its size.
     */
    public static int getFunctionButtonSize(Context context) {
        return ResourcesHelper.getActualPixelsInt(context, 48);
    }

    /**
     * Bold text; it is red only for a validation error, otherwise it keeps the default color.
     */
    public static TextView getDefaultLabel(Context context, String label, boolean isValidationError) {
        TextView textLabel = new TextView(context);
        textLabel.setId(NumberHelper.getRandomInt());
        textLabel.setText(label);
        textLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (isValidationError) {
            textLabel.setTextColor(Color.RED);
        }
        return textLabel;
    }

    public static Button getDefaultClearButton(Context context, View.OnClickListener onClickListener) {
        return getDefaultClearButton(context, onClickListener, false);
    }

    /**
     * Width is always the function button size. Height matches the parent when fillParentHeight is
     * set, otherwise the button is square.
     */
    public static Button getDefaultClearButton(Context context, View.OnClickListener onClickListener, boolean fillParentHeight) {
        Button buttonClear = new Button(context);
        buttonClear.setId(NumberHelper.getRandomInt());
        buttonClear.setText("X");
        int buttonSize = getFunctionButtonSize(context);
        RelativeLayout.LayoutParams buttonClearParams = new RelativeLayout.LayoutParams(buttonSize, fillParentHeight ? RelativeLayout.LayoutParams.MATCH_PARENT : buttonSize);
        buttonClear.setLayoutParams(buttonClearParams);
        buttonClear.setOnClickListener(onClickListener);

        return buttonClear;
    }

    /**
     * Square button labelled "..." at the function button size.
     */
    public static Button getDefaultEllipsisButton(Context context, View.OnClickListener onClickListener) {
        Button buttonHasValue = new Button(context);
        buttonHasValue.setId(NumberHelper.getRandomInt());
        buttonHasValue.setText("...");
        int size = getFunctionButtonSize(context);
        RelativeLayout.LayoutParams buttonClearParams = new RelativeLayout.LayoutParams(size, size);
        buttonHasValue.setLayoutParams(buttonClearParams);
        buttonHasValue.setOnClickListener(onClickListener);

        return buttonHasValue;
    }

    /**
     * Square image button showing the platform edit icon.
     */
    public static ImageButton getDefaultEditButton(Context context, View.OnClickListener onClickListener) {
        ImageButton buttonEdit = new ImageButton(context);
        buttonEdit.setId(NumberHelper.getRandomInt());
        buttonEdit.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_edit));
        int size = getFunctionButtonSize(context);
        RelativeLayout.LayoutParams buttonClearParams = new RelativeLayout.LayoutParams(size, size);
        buttonEdit.setLayoutParams(buttonClearParams);
        buttonEdit.setOnClickListener(onClickListener);

        return buttonEdit;
    }

    /**
     * Does nothing by default; a subclass overrides it to focus its input view.
     */
    public void setFocus() {
        // override and implement
    }
}
