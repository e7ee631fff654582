/*
 * Shows a time value as a labelled row: a plain text view when the column is not editable, or a
 * picker button with a clear button beside it when it is. The field value keeps the raw storage
 * date string, and onSetValue turns it into a clock time or the blank placeholder. onSetValue
 * writes to attributeView, so buildLayout must have created the views first. Picking a time or
 * pressing clear goes back through onSetValue and then onValueChanged, so listeners see the new
 * value.
 */
package com.albevia.fibre.columns;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.fragments.DatePickerDialogFragment;
import com.albevia.common.fragments.TimePickerDialogFragment;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.listeners.DateListener;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.Date;
import java.util.Random;

public class TimeUIColumn extends UIColumn {

    private static final String TAG = "TimeUIColumn";

    /**
     * Raw value as last passed to onSetValue, in storage date form. It is null after a clear or an
     * empty pick, and "" after the FibreColumn constructor.
     */
    private String value;

    private TextView labelView;
    /**
     * Either a plain TextView or, when editable, a Button that opens the time picker. Both get
     * their text only from onSetValue.
     */
    protected TextView attributeView;

    private RelativeLayout rootLayout;
    private Button clearValueButton;

    private View.OnClickListener clearButtonListener;
    private View.OnClickListener attributeListener;
    private DateListener dateSetListener;
    /**
     * Shown in monospace italics whenever value is null or empty, whether or not the column is
     * editable.
     */
    private String blankText = "[blank]";

    /**
     * Creates the column from an existing FibreColumn.
     *
     * @param fragment
     * @param fibreColumn Column being used.
     */
    public TimeUIColumn(Fragment fragment, FibreColumn fibreColumn, boolean isEditable, boolean isReadOnly, boolean isRequired, UIColumnValueChangedListener valueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(fragment, fibreColumn, isEditable, isReadOnly, isRequired, valueChangedListener, actionRequestListener);
        // Starts with an empty value so the row shows blankText. This uses attributeView, so the
        // view must already exist when the super constructor returns.
        onSetValue("");
    }

    /**
     * Main constructor.
     *
     * @param fragment
     * @param name UI Column name (usually the same as the script column name).
     * @param label Label to display to the user indicating what the value is for.
     * @param isEditable Whether the column value can be edited.
     * @param isReadOnly Whether the user should be allowed to edit this value (it shows as read-only).
     * @param isRequired Whether the column value is required.
     */
    public TimeUIColumn(Fragment fragment, String name, String label, boolean isEditable, boolean isReadOnly, boolean isRequired, UIColumnValueChangedListener valueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(fragment, name, label, isEditable, isReadOnly, isRequired, valueChangedListener, actionRequestListener);
    }

    public void setBlankText(String blankText) { this.blankText = blankText; }

    @Override
    protected void onSetValue(String value) {
        Log.d(TAG, String.format("setValue(%s)", value));

        // The unformatted string is kept so that getValue and the picker's DefaultDate argument
        // get storage form, not the displayed text.
        this.value = value;

        if (TextUtils.isEmpty(value)) {
            attributeView.setText(blankText);
            attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
        else {
            String outputString = "";

            if (!TextUtils.isEmpty(value)) {
                // The pattern asks for only the time part of the stored date, on a 12-hour clock
                // with a marker.
                outputString = DateFormatHelper.formatStorageDateString(value, "h:mm aa");
            }

            attributeView.setText(outputString);
            attributeView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public View getContextMenuView() {
        return attributeView;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void buildLayout() {
        // create event handlers that can be reused by multiple layouts...
        buildEventHandlers();

        Random randomNum = new Random();

        // layout parameters used widths
        RelativeLayout.LayoutParams fillParentWidthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The row gets 8 dp of padding on top, left and right and none below. The label adds 4 dp
        // under itself to separate it from the value.
        int paddingPx = ResourcesHelper.getActualPixelsInt(getActivity(), 8); // 8 dp
        int paddingOffPx = ResourcesHelper.getActualPixelsInt(getActivity(), 4); // 4 dp

        int paddingTopPx = paddingPx;
        int paddingBottomPx = 0;
        int paddingLeftPx = paddingPx;
        int paddingRightPx = paddingPx;

        // create the UI components
        rootLayout = getDefaultRootLayout(getActivity(), paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx, getIsReadOnly());

        // create label
        labelView = UIAttribute.getDefaultLabel(getActivity(), getLabel(), getIsRequired());
        labelView.setPadding(0, 0, 0, paddingOffPx);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        labelView.setLayoutParams(labelParams);
        rootLayout.addView(labelView);

        if (!getIsEditable()) {
            // create attribute view
            attributeView = new TextView(getActivity());
            // The view gets a random int id because the RelativeLayout rules place views relative
            // to each other by id.
            attributeView.setId(randomNum.nextInt());
            attributeView.setLayoutParams(fillParentWidthParams);
            RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            attributeParams.addRule(RelativeLayout.BELOW, labelView.getId());
            attributeView.setLayoutParams(attributeParams);
        }
        else {
            // create clear button
            clearValueButton = UIAttribute.getDefaultClearButton(getActivity(), clearButtonListener);
            // clearButtonListener must already be set here, which is why buildEventHandlers runs
            // at the very start of buildLayout.
            RelativeLayout.LayoutParams clearValueButtonParams = (RelativeLayout.LayoutParams)clearValueButton.getLayoutParams();
            clearValueButtonParams.addRule(RelativeLayout.BELOW, labelView.getId());
            clearValueButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            clearValueButtonParams.setMargins(paddingLeftPx, 0, 0, 0);
            clearValueButton.setLayoutParams(clearValueButtonParams);
            clearValueButton.setOnClickListener(clearButtonListener);
            rootLayout.addView(clearValueButton);

            // create button that opens the time picker
            attributeView = new Button(getActivity());
            attributeView.setId(randomNum.nextInt());
            attributeView.setLayoutParams(fillParentWidthParams);

            // The picker listeners are built only in this editable branch, so attributeListener
            // and dateSetListener stay null for a non-editable column.
            buildListeners();
            attributeView.setOnClickListener(attributeListener);

            RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The button fills the space to the left of the clear button, which is pinned to the
            // right edge below the label, and shares its text baseline.
            attributeParams.addRule(RelativeLayout.LEFT_OF, clearValueButton.getId());
            attributeParams.addRule(RelativeLayout.ALIGN_BASELINE, clearValueButton.getId());

            attributeView.setLayoutParams(attributeParams);

            ((Button)attributeView).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // A read-only column still gets the editable controls but disables both, so the time
            // can be seen but not picked or cleared.
            if (getIsReadOnly()) {
                attributeView.setEnabled(false);
                clearValueButton.setEnabled(false);
            }
        }

        rootLayout.addView(attributeView);
    }

    private void buildEventHandlers() {
        clearButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores null rather than "". TextUtils.isEmpty treats both as blank, so
                // the row shows blankText, and onValueChanged then notifies listeners.
                onSetValue(null);
                onValueChanged();
            }
        };
    }

    private void buildListeners() {
        dateSetListener = new DateListener() {
            @Override
            public void listen(Date date) {
                // A null date from the picker clears the value the same way the clear button does.
                // Otherwise the Date is converted to storage form before onSetValue formats it for
                // display.
                if (date == null) {
                    onSetValue(null);
                }
                else {
                    onSetValue(DateFormatHelper.formatStorageDate(date));
                }

                onValueChanged();
            }
        };

        attributeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog fragment is created on every click, so no picker state carries over
                // between openings.
                final TimePickerDialogFragment timePickerFragment = new TimePickerDialogFragment();

                Bundle arguments = new Bundle();

                // The current raw value, which may be null or empty, seeds the picker. The chosen
                // time comes back through dateSetListener.
                arguments.putString("DefaultDate", getValue());
                timePickerFragment.setArguments(arguments);
                timePickerFragment.setOkListener(dateSetListener);

                // The column id serves as the fragment tag for the dialog.
                timePickerFragment.show(getActivity().getSupportFragmentManager(), getId());
            }
        };
    }

    @Override
    public void setLabel(String label) {
        labelView.setText(label);
    }

    @Override
    public Object getAdditionalData() {
        return null;
    }

    /**
     * Callback type for handing a DatePickerDialogFragment to the code that will display it.
     */
    public interface ShowDatePickerListener {
        void show(DatePickerDialogFragment dialogFragment);
    }
}
