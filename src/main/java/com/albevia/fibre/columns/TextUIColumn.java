package com.albevia.fibre.columns;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.helpers.BuildViewHelper;
import com.albevia.fibre.interfaces.HtmlInterface;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.Random;

/**
 * Text column that shows its value in a plain TextView when not editable, or in an EditText with a
 * clear button when editable. The stored value is always the raw string; formatting only affects
 * what is displayed.
 */
public class TextUIColumn extends UIColumn implements HtmlInterface {

    private static final String TAG = "TextUIColumn";

    private String value;

    private TextView labelView;
    protected TextView attributeView;

    private RelativeLayout rootLayout;
    private Button clearValueButton;

    private TextWatcher textChangedWatcher;
    private View.OnClickListener clearButtonListener;

    /**
     * Shown in italic monospace in place of an empty value, but only for non-editable columns, so
     * an editable field stays truly empty for typing.
     */
    private String blankText = "[blank]";

    /**
     * Creates the column from an existing FibreColumn.
     *
     * @param fragment
     * @param fibreColumn Column being used.
     */
    public TextUIColumn(Fragment fragment, FibreColumn fibreColumn, boolean isEditable, boolean isReadOnly, boolean isRequired, UIColumnValueChangedListener valueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(fragment, fibreColumn, isEditable, isReadOnly, isRequired, valueChangedListener, actionRequestListener);
        // Starts the column empty so a non-editable view shows the blank text. This calls
        // onSetValue, which writes to attributeView, so that view has to exist by this point.
        onSetValue("");
    }

    /**
     * Main constructor.
     *
     * @param fragment
     * @param name UI Column name (usually the same as the script column name).
     * @param label Label to display to the user indicating what the value is for.
     * @param maxLength Max length of the value. (Used if the column is editable)
     * @param isEditable Whether the column value can be edited.
     * @param isReadOnly Whether the user should be allowed to edit this value (it shows as read-only).
     * @param isRequired Whether the column value is required.
     */
    public TextUIColumn(Fragment fragment, String name, String label, Integer maxLength, boolean isEditable, boolean isReadOnly, boolean isRequired, UIColumnValueChangedListener valueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(fragment, name, label, maxLength, isEditable, isReadOnly, isRequired, valueChangedListener, actionRequestListener);
    }

    @Override
    public Object getAdditionalData() {
        return null;
    }

    public String getBlankText() { return blankText; }
    public void setBlankText(String blankText) { this.blankText = blankText; }

    @Override
    public void setHtml(Spanned text) {
        // Same blank rule as onSetValue: an empty non-editable column shows blankText, and
        // anything else resets the typeface so a reused view does not keep the italic style.
        if (TextUtils.isEmpty(text) && !getIsEditable()) {
            attributeView.setText(blankText);
            attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
        else {
            attributeView.setText(text);
            attributeView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    @Override
    protected void onSetValue(String value) {
        Log.d(TAG, String.format("setValue(%s)", value));

        // The raw value is stored before any currency formatting, so getValue returns what was
        // set, not the formatted display string.
        this.value = value;

        switch (getDisplayFormat()) {
            case Currency:
                // Only an editable, non-read-only column shows the raw number. Read-only or
                // display columns show the currency string, for example "1234.5" shown in currency
                // format while getValue still returns "1234.5".
                if (!getIsReadOnly() && getIsEditable()) {
                    // editable values are shown unformatted
                }
                else {
                    value = NumberHelper.getCurrencyString(value);
                }
                break;
        }

        if (TextUtils.isEmpty(value) && !getIsEditable()) {
            attributeView.setText(blankText);
            attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
        else {
            // On an editable column this setText fires textChangedWatcher, which copies the text
            // back into value (unless read-only) and calls onValueChanged. So setting a value
            // programmatically also reports a change.
            attributeView.setText(value);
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
            // Random ids let sibling views refer to each other in RelativeLayout rules. A
            // collision with another id in the same layout is possible but not checked.
            attributeView.setId(randomNum.nextInt());
            attributeView.setLayoutParams(fillParentWidthParams);
            RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Positions the value below the label, using labelView's id, which comes from
            // getDefaultLabel.
            attributeParams.addRule(RelativeLayout.BELOW, labelView.getId());
            attributeView.setLayoutParams(attributeParams);
        }
        else {
            // create clear button
            clearValueButton = UIAttribute.getDefaultClearButton(getActivity(), clearButtonListener);
            RelativeLayout.LayoutParams clearValueButtonParams = (RelativeLayout.LayoutParams)clearValueButton.getLayoutParams();
            clearValueButtonParams.addRule(RelativeLayout.BELOW, labelView.getId());
            clearValueButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            clearValueButtonParams.setMargins(paddingLeftPx, 0, 0, 0);
            clearValueButton.setLayoutParams(clearValueButtonParams);
            clearValueButton.setOnClickListener(clearButtonListener);
            rootLayout.addView(clearValueButton);

            // create edit text view
            attributeView = new EditText(getActivity());
            attributeView.setId(randomNum.nextInt());
            attributeView.setLayoutParams(fillParentWidthParams);

            attributeView.setSelectAllOnFocus(true);
            attributeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            BuildViewHelper.setMaxLength(attributeView, getMaxLength());

            RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The edit box fills the width left of the clear button and lines up with its top, so
            // the button must be added and given an id first.
            attributeParams.addRule(RelativeLayout.LEFT_OF, clearValueButton.getId());
            attributeParams.addRule(RelativeLayout.ALIGN_TOP, clearValueButton.getId());
            // getHeight is read before any layout pass, so it may be 0 here.
            attributeView.setMinHeight(clearValueButton.getHeight());

            attributeView.setLayoutParams(attributeParams);
            attributeView.addTextChangedListener(textChangedWatcher);

            // Read-only editable columns keep the edit widgets but disable them, so the value is
            // shown in the edit style and cannot be changed.
            if (getIsReadOnly()) {
                attributeView.setEnabled(false);
                clearValueButton.setEnabled(false);
            }
        }

        rootLayout.addView(attributeView);
    }

    private void buildEventHandlers() {
        textChangedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no implementation
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no implementation
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke updates value and notifies listeners, so getValue matches the
                // EditText contents. A read-only column keeps the raw value set by onSetValue.
                if (!getIsReadOnly()) {
                    value = s.toString();
                }
                Log.d(TAG, String.format("afterTextChanged(%s)", value));

                onValueChanged();
            }
        };

        clearButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the TextWatcher, which sets value to "" and calls
                // onValueChanged. No separate notification is needed.
                attributeView.setText("");
            }
        };
    }

    @Override
    public void setLabel(String label) {
        labelView.setText(label);
    }
}
