/*
 * Shows a labelled date in a form column, keeping it as a storage-format string and showing it as
 * a formatted date. buildLayout puts the label on top. For editable columns it adds a full-width
 * button beside a clear button, and tapping the button opens a DatePickerDialogFragment whose OK
 * result comes back through dateSetListener. The picker result and the clear button both go
 * through onSetValue and then onValueChanged, so the shown text, the stored value and the change
 * report stay in step. Non-editable columns show the value in a plain TextView with no click
 * handling.
 */
package com.albevia.fibre.columns;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.fragments.DatePickerDialogFragment;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.listeners.DateListener;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.Date;
import java.util.Random;

public class DateUIColumn extends UIColumn {

    /**
     * Log tag for the debug line that onSetValue writes on each call.
     */
    private static final String TAG = "DateUIColumn";

    /**
     * Plain TextView when the column is not editable, the picker Button when it is; it is created
     * in buildLayout, and onSetValue dereferences it, so buildLayout must have run before any
     * value is set.
     */
    protected TextView attributeView;
    private RelativeLayout rootLayout;
    private TextView labelView;

    private Button clearValueButton;
    /**
     * Shown in monospace italic for a null or empty value; a change made through setBlankText only
     * appears on the next onSetValue call.
     */
    private String blankText = "[blank]";
    /**
     * Built in buildListeners, which runs only for editable columns; receives the date chosen in
     * the picker.
     */
    private DateListener dateSetListener;
    private View.OnClickListener clearButtonListener;
    private View.OnClickListener attributeListener;

    /**
     * Raw storage-format string exactly as passed to onSetValue: "" after the first constructor,
     * null after a clear or a null date from the picker.
     */
    private String value;

    public DateUIColumn(Fragment parent, FibreColumn column, boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        // Starts the column empty, so the blank text shows until a date is set.
        setValue("");
    }

    public DateUIColumn(Fragment parent, String id, String label,
                        boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, id, label, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
    }

    public void setBlankText(String blankText) {
        this.blankText = blankText;
    }

    @Override
    protected void onSetValue(String value) {
        Log.d(TAG, String.format("setValue(%s)", value));
        this.value = value;
        // TextUtils.isEmpty treats null and "" alike, so the initial "" and the null from clearing
        // both show blankText.
        if (TextUtils.isEmpty(value)) {
            this.attributeView.setText(this.blankText);
            this.attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        } else {
            String formattedDate = "";
            if (!TextUtils.isEmpty(value)) {         // in case of null or empty string we need to avoid the exception
                // Only the displayed text is reformatted, as day, full month name and year;
                // this.value keeps the storage string.
                formattedDate =
                        DateFormatHelper.formatStorageDateString(value, "dd MMMM, yyyy");
            }
            this.attributeView.setText(formattedDate);
            this.attributeView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    @Override
    public String getValue() {
        // Returns the storage string, not the displayed text, and may be null or empty.
        return this.value;
    }

    @Override
    public View getContextMenuView() {
        // The value view also serves as the context-menu view.
        return attributeView;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void buildLayout() {

        // Must run before the clear button is created, since clearButtonListener is passed to
        // getDefaultClearButton and would still be null otherwise.
        buildEventHandlers();

        // Create Random Instance for Random Ids
        Random randomGenerator = new Random();

        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ResourcesHelper scales the values 8 and 4 for the device; the root gets 8 on the left,
        // top and right and 0 at the bottom, and the label gets 4 below it.
        int paddingPixels = ResourcesHelper.getActualPixelsInt(getActivity(), 8);
        int labelPaddingPixels = ResourcesHelper.getActualPixelsInt(getActivity(), 4);

        rootLayout = UIColumn.getDefaultRootLayout(getActivity(),
                paddingPixels, paddingPixels, paddingPixels, 0,
                getIsReadOnly());

        labelView = UIAttribute.getDefaultLabel(getActivity(),
                getLabel(), getIsRequired());
        labelView.setPadding(0, 0, 0, labelPaddingPixels);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        labelView.setLayoutParams(labelParams);
        rootLayout.addView(labelView);

        // Non-editable columns get a plain TextView under the label; buildListeners is not called
        // on this path, so no picker can be opened from it.
        if (!getIsEditable()) {
            this.attributeView = new TextView(getActivity());
            this.attributeView.setId(randomGenerator.nextInt());
            attributeView.setLayoutParams(rootLayoutParams);

            RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            attributeParams.addRule(RelativeLayout.BELOW, labelView.getId());
            attributeView.setLayoutParams(attributeParams);
        } else {
            clearValueButton = UIAttribute.getDefaultClearButton(getActivity(), clearButtonListener);

            // The cast needs getDefaultClearButton to have given the button
            // RelativeLayout.LayoutParams; any other type throws ClassCastException.
            RelativeLayout.LayoutParams clearButtonParams = (RelativeLayout.LayoutParams) clearValueButton.getLayoutParams();
            clearButtonParams.addRule(RelativeLayout.BELOW, labelView.getId());
            // The clear button sits right-aligned under the label with an 8-pixel left margin, and
            // the date button fills the space to its left.
            clearButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            clearButtonParams.setMargins(paddingPixels, 0, 0, 0);
            clearValueButton.setLayoutParams(clearButtonParams);
            clearValueButton.setOnClickListener(clearButtonListener);
            rootLayout.addView(clearValueButton);

            Button button = new Button(getActivity());
            button.setId(randomGenerator.nextInt());
            button.setLayoutParams(rootLayoutParams);
            // Creates dateSetListener and attributeListener; it has to come before
            // setOnClickListener, or the button would get a null listener.
            buildListeners();
            button.setOnClickListener(attributeListener);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // LEFT_OF and ALIGN_BOTTOM keep the date button on the same row as the clear button,
            // anchored by the clear button's id.
            buttonParams.addRule(RelativeLayout.LEFT_OF, clearValueButton.getId());
            buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, clearValueButton.getId());
            button.setLayoutParams(buttonParams);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            attributeView = button;

            // set readonly status
            if (getIsReadOnly()) {
                this.attributeView.setEnabled(false);
                this.clearValueButton.setEnabled(false);
            }
        }

        rootLayout.addView(attributeView);
    }

    private void buildEventHandlers() {
        clearButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears through onSetValue, which stores null and shows the blank text, then
                // calls onValueChanged to report the change.
                onSetValue(null);
                onValueChanged();
            }
        };
    }

    private void buildListeners() {
        dateSetListener = new DateListener() {
            @Override
            public void listen(Date date) {
                // A null date from the picker clears the value, the same as the clear button.
                if (date == null) {
                    onSetValue(null);
                } else {
                    // The chosen date is stored in storage format, and onSetValue formats it again
                    // for display.
                    onSetValue(DateFormatHelper.formatStorageDate(date));
                }
                onValueChanged();
            }
        };

        attributeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Value
                // Pass to Date Picker

                DatePickerDialogFragment datePickerDialogFragment =
                        DatePickerDialogFragment.instanceOf(DateFormatHelper.getStorageDate(getValue()));
                // The picker opens at the stored value, parsed back from storage format; its OK
                // result goes to dateSetListener, which stores and reports it.
                datePickerDialogFragment.setOkListener(dateSetListener);
                // The column id is used as the fragment tag.
                datePickerDialogFragment.show(getActivity().getSupportFragmentManager(), getId());
            }
        };
    }

    @Override
    public void setLabel(String label) {
        // Changes only the label view, which exists only after buildLayout.
        labelView.setText(label);
    }

    public static interface ShowDatePickerListener {
        public void show(DatePickerDialogFragment datePickerDialogFragment);
    }

    @Override
    public Object getAdditionalData() {
        // A date column carries no data besides its value string.
        return null;
    }
}
