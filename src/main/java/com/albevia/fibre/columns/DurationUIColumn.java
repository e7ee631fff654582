/*
 * Shows a labelled duration that is stored as a plain string and displayed as is, with a blank
 * placeholder when empty. For editable columns, buildLayout places a button next to a clear
 * button. The button opens a SelectTimePeriodDialogFragment seeded with the current value read as
 * hours, and the dialog's string result comes back through durationSetListener. Clearing and
 * dialog results both go through onSetValue and then onValueChanged. Non-editable columns show the
 * text in a plain TextView without click handling.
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

import com.albevia.common.fragments.SelectTimePeriodDialogFragment;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.listeners.StringListener;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.Random;

public class DurationUIColumn extends UIColumn {

    private static final String TAG = "DurationUIColumn";

    /**
     * Plain TextView when the column is not editable, the dialog Button when it is; created in
     * buildLayout, which must run before onSetValue dereferences it.
     */
    protected TextView attributeView;
    private RelativeLayout rootLayout;
    private TextView labelView;

    private Button clearValueButton;
    /**
     * Shown in monospace italic for a null or empty value; a new text only appears on the next
     * onSetValue call.
     */
    private String blankText = "[blank]";
    private StringListener durationSetListener;
    private View.OnClickListener clearButtonListener;
    private View.OnClickListener attributeListener;

    /**
     * Stored exactly as given, without parsing: "" after the first constructor, null after a
     * clear.
     */
    private String value;

    public DurationUIColumn(Fragment parent, FibreColumn column, boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        // Starts the column empty by calling onSetValue directly, so the blank text shows at once.
        onSetValue("");
    }

    public DurationUIColumn(Fragment parent, String id, String label,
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
        // TextUtils.isEmpty treats null and "" alike, so both show blankText.
        if (TextUtils.isEmpty(value)) {
            this.attributeView.setText(this.blankText);
            this.attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        } else {
            // A non-empty value is shown exactly as stored, with no formatting.
            this.attributeView.setText(value);
            this.attributeView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    @Override
    public String getValue() {
        // Returns the stored string, which may be null or empty.
        return this.value;
    }

    @Override
    public View getContextMenuView() {
        return this.attributeView;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    protected void buildLayout() {

        // Must run first, because clearButtonListener is handed to getDefaultClearButton and would
        // otherwise be null.
        buildEventHandlers();

        // Create Random Instance for Random Ids
        Random randomGenerator = new Random();

        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The scaled value 8 pads the root and sets the clear button's margin; the scaled 4 goes
        // under the label.
        int paddingPixels = ResourcesHelper.getActualPixelsInt(getActivity(), 8);
        int labelPaddingPixels = ResourcesHelper.getActualPixelsInt(getActivity(), 4);

        this.rootLayout = UIColumn.getDefaultRootLayout(getActivity(),
                paddingPixels, paddingPixels, paddingPixels, 0,
                getIsReadOnly());

        this.labelView = UIAttribute.getDefaultLabel(getActivity(),
                getLabel(), getIsRequired());
        this.labelView.setPadding(0, 0, 0, labelPaddingPixels);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.labelView.setLayoutParams(labelParams);
        this.rootLayout.addView(this.labelView);

        // Non-editable columns get a plain TextView; buildListeners is skipped here, so no dialog
        // can be opened.
        if (!getIsEditable()) {
            this.attributeView = new TextView(getActivity());
            this.attributeView.setId(randomGenerator.nextInt());
            this.attributeView.setLayoutParams(rootLayoutParams);

            RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            attributeParams.addRule(RelativeLayout.BELOW, this.labelView.getId());
            this.attributeView.setLayoutParams(attributeParams);
        } else {
            this.clearValueButton = UIAttribute.getDefaultClearButton(getActivity(), this.clearButtonListener);

            // The cast needs getDefaultClearButton to supply RelativeLayout.LayoutParams,
            // otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams clearButtonParams = (RelativeLayout.LayoutParams) this.clearValueButton.getLayoutParams();
            clearButtonParams.addRule(RelativeLayout.BELOW, this.labelView.getId());
            clearButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            clearButtonParams.setMargins(paddingPixels, 0, 0, 0);
            this.clearValueButton.setLayoutParams(clearButtonParams);
            this.clearValueButton.setOnClickListener(this.clearButtonListener);
            this.rootLayout.addView(this.clearValueButton);

            Button button = new Button(getActivity());
            button.setId(randomGenerator.nextInt());
            button.setLayoutParams(rootLayoutParams);
            // Creates durationSetListener and attributeListener; it must precede
            // setOnClickListener, or the button gets a null listener.
            buildListeners();
            button.setOnClickListener(this.attributeListener);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Keeps the duration button on the clear button's row, filling the width to its left.
            buttonParams.addRule(RelativeLayout.LEFT_OF, this.clearValueButton.getId());
            buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.clearValueButton.getId());
            button.setLayoutParams(buttonParams);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            this.attributeView = button;

            // set readonly status
            if (getIsReadOnly()) {
                this.attributeView.setEnabled(false);
                this.clearValueButton.setEnabled(false);
            }
        }

        this.rootLayout.addView(this.attributeView);
    }

    private void buildEventHandlers() {
        this.clearButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores null through onSetValue, showing the blank text, then reports the change
                // with onValueChanged.
                onSetValue(null);
                onValueChanged();
            }
        };
    }

    private void buildListeners() {
        this.durationSetListener = new StringListener() {
            @Override
            public void listen(String value) {
                // An empty string from the dialog is stored as null, so a cleared duration always
                // reads as null, not "".
                if (TextUtils.isEmpty(value)) {
                    onSetValue(null);
                } else {
                    onSetValue(value);
                }
                onValueChanged();
            }
        };

        this.attributeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = getLabel();

                // Get Current Value
                String durationValue = getValue();
                // Fallback when the value is not a number: parseDouble throws NullPointerException
                // for null and NumberFormatException for "" or other text, and both are caught, so
                // "1.5" opens the dialog at 1.5 and a blank value opens it at 0.0.
                Double durationHours = 0.0;
                try {
                    durationHours = Double.parseDouble(durationValue);
                } catch (Exception e) {
                    // do nothing
                }

                // Pass to Dialog
                SelectTimePeriodDialogFragment stpDialogFragment = SelectTimePeriodDialogFragment.instanceOf(label, durationHours);
                // Only the second listener slot is filled; the dialog's result reaches
                // durationSetListener, which stores and reports it.
                stpDialogFragment.setListeners(null, durationSetListener);
                // The dialog is shown without a fragment tag.
                stpDialogFragment.show(getActivity().getSupportFragmentManager(), null);
            }
        };
    }

    @Override
    public void setLabel(String label) {
        // Changes only the label view, which exists only after buildLayout.
        this.labelView.setText(label);
    }

    @Override
    public Object getAdditionalData() {
        // A duration column carries no data besides its value string.
        return null;
    }
}
