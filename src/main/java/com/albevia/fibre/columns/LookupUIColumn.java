/*
 * Shows a value chosen from a lookup under a caption. The column only displays the value; it asks
 * its action request listener to carry out lookups and clears. In editable mode the value sits on
 * a button whose click sends a Lookup action, with a clear button beside it that sends a Clear
 * action; in non-editable mode the value is a plain text view. onSetValue keeps the raw string for
 * getValue, formats a copy for display according to the display format, then calls onValueChanged.
 * setHtml writes straight to the view and bypasses value, so getValue does not reflect it.
 */
package com.albevia.fibre.columns;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.interfaces.HtmlInterface;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.Random;

/**
 * A class that represents a lookup column on the UI.
 */
public class LookupUIColumn extends UIColumn implements HtmlInterface {


    // *********************************************************************************************
    // region Constants
    // *********************************************************************************************
    private final static String TAG = "LookupUIColumn";
    // *********************************************************************************************
    // endregion Constants
    // *********************************************************************************************


    // *********************************************************************************************
    // region Layout Variables
    // *********************************************************************************************
    private TextView attributeView;
    private TextView labelView;
    /**
     * Created only in the editable branch; null otherwise.
     */
    private Button clearValueButton;
    /**
     * Created in buildLayout and returned by getRootLayout.
     */
    private RelativeLayout rootLayout;
    // *********************************************************************************************
    // endregion Layout Variables
    // *********************************************************************************************

    // *********************************************************************************************
    // region Event Handlers
    // *********************************************************************************************
    private View.OnClickListener clearButtonListener;
    /**
     * Built by buildAttributeListener, separately from buildEventHandlers, just before it is
     * attached.
     */
    private View.OnClickListener attributeListener;
    // *********************************************************************************************
    // endregion Event Handlers
    // *********************************************************************************************


    //region Member Variables
    private String value;
    /**
     * Nullable; getLookupId maps null to 0.
     */
    private Long lookupId;
    /**
     * Placeholder shown for an empty value. It is initialised before the constructor bodies call
     * onSetValue.
     */
    private String blankText = "[blank]";


    //endregion

    public LookupUIColumn(Fragment f, FibreColumn column, boolean isRequired, boolean isEditable,
            boolean isReadOnly, boolean hideClear, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        super(f, column, isRequired, isEditable, isReadOnly, hideClear, valueChangedListener,
                actionRequestListener);
        // Shows the placeholder from the start and also fires onValueChanged. attributeView must
        // already exist here.
        onSetValue("");
    }

    public LookupUIColumn(Fragment f, FibreColumn column, boolean isRequired, boolean isEditable,
            boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        super(f, column, isRequired, isEditable, isReadOnly, valueChangedListener,
                actionRequestListener);
        onSetValue("");
    }

    public LookupUIColumn(Fragment f, String columnName, String label, boolean isRequired,
            boolean isEditable, boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        // Does not call onSetValue, so value stays null and no placeholder is shown until a value
        // is set.
        super(f, columnName, label, isRequired, isEditable, isReadOnly, valueChangedListener,
                actionRequestListener);
    }

    @Override
    public void setFocus() {
        // Focus is taken and released in the same call. Afterwards the view is neither focused nor
        // focusable in touch mode; callers get only what requestFocus does in between.
        attributeView.setFocusableInTouchMode(true);
        attributeView.requestFocus();
        attributeView.setFocusableInTouchMode(false);
        attributeView.clearFocus();
    }


    // *********************************************************************************************
    // region Methods
    // *********************************************************************************************

    public long getLookupId() {
        // Maps a missing id to 0: for example, null gives 0L and 42 gives 42L.
        return this.lookupId != null ? this.lookupId : 0L;
    }

    public void setBlankText(String value) {
        // Used by the next onSetValue; the current display is not redrawn.
        this.blankText = value;
    }

    @Override
    public void setHtml(Spanned html) {
        // Writes the styled text straight to the view. value and the typeface are left unchanged,
        // and onValueChanged is not called.
        attributeView.setText(html);
    }


    // *********************************************************************************************
    // endregion Methods
    // *********************************************************************************************
    // *********************************************************************************************
    // region UIColumn Implementation Methods
    // *********************************************************************************************
    @Override
    protected void onSetValue(String value) {
        Log.i(TAG, "setValue");
        // The raw string is stored before formatting. getValue therefore returns the unformatted
        // value, while only the view shows the formatted one.
        this.value = value;

        // Format value (if necessary)
        switch (getDisplayFormat()) {
            case Currency:
                // Only the Currency format changes the text; every other display format leaves it
                // as given.
                value = NumberHelper.getCurrencyString(value);
                break;
        }


            // Emptiness is tested on the formatted copy, so the result depends on what
            // getCurrencyString returns for an empty input.
            if (TextUtils.isEmpty(value)) {
                attributeView.setText(blankText);
                attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                attributeView.setText(value);
                // Resets to the default face after a placeholder had set italic monospace.
                attributeView.setTypeface(Typeface.DEFAULT);
            }

            // Runs on every set, including the empty value set by the constructors.
            onValueChanged();
    }

    @Override
    public Object getAdditionalData() {
        return null;
    }

    @Override
    public String getValue() {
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
        // clearButtonListener must exist before getDefaultClearButton receives it below.
        this.buildEventHandlers();

        final Random rng = new Random();
        final RelativeLayout.LayoutParams valueLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final int defaultPadding = ResourcesHelper.getActualPixelsInt(getActivity(),
                8);
        final int labelPadding = ResourcesHelper.getActualPixelsInt(getActivity(),
                4);

        // Pixel padding derived from a base of 8 on three sides and 0 on the remaining side, with
        // the read-only flag passed through.
        this.rootLayout = UIColumn.getDefaultRootLayout(getActivity(), defaultPadding,
                defaultPadding, defaultPadding, 0, getIsReadOnly());

        labelView = UIAttribute.getDefaultLabel(this.getActivity(), this.getLabel(),
                this.getIsRequired());
        labelView.setPadding(0, 0, 0, labelPadding);

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT ,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT equals RelativeLayout.TRUE (-1), so this enables ALIGN_PARENT_TOP.
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.LayoutParams.MATCH_PARENT);
        labelView.setLayoutParams(labelLayoutParams);
        this.rootLayout.addView(labelView);


        // Non-editable: a plain text view under the label, with no click handling and no clear
        // button.
        if (!getIsEditable()) {
            attributeView = new TextView(this.getActivity());
            attributeView.setId(rng.nextInt());
            attributeView.setLayoutParams(valueLayoutParams);


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, labelView.getId());
            attributeView.setLayoutParams(layoutParams);

        } else {

            // The cast below requires getDefaultClearButton to have given the button
            // RelativeLayout.LayoutParams; any other type throws ClassCastException.
            this.clearValueButton = UIAttribute.getDefaultClearButton(this.getActivity(),
                    this.clearButtonListener);

            RelativeLayout.LayoutParams clearButtonLayoutParams =
                    (RelativeLayout.LayoutParams) this.clearValueButton.getLayoutParams();
            clearButtonLayoutParams.addRule(RelativeLayout.BELOW, labelView.getId());
            clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            clearButtonLayoutParams.setMargins(defaultPadding, 0, 0, 0);
            this.clearValueButton.setLayoutParams(clearButtonLayoutParams);
            this.clearValueButton.setOnClickListener(this.clearButtonListener);
            // GONE takes the button out of the layout instead of just making it invisible; it
            // stays attached and still holds the Clear listener.
            if (this.getHideClear()) {
                this.clearValueButton.setVisibility(View.GONE);
            }
            this.rootLayout.addView(this.clearValueButton);

            // The value is shown on a button that opens the lookup when clicked.
            this.attributeView = new android.widget.Button(this.getActivity());

            // Button is a TextView subclass, so the shared field and onSetValue work on it
            // unchanged.
            this.attributeView.setFocusable(true);

            this.attributeView.setId(rng.nextInt());
            this.attributeView.setLayoutParams(valueLayoutParams);

            RelativeLayout.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            vLayoutParams.addRule(RelativeLayout.BELOW, labelView.getId());
            // Places the value button under the label and to the left of the clear button, so the
            // two do not overlap.
            vLayoutParams.addRule(RelativeLayout.LEFT_OF, this.clearValueButton.getId());

            this.attributeView.setLayoutParams(vLayoutParams);

            // Only this branch creates the click listener, so non-editable columns never have an
            // attributeListener.
            this.buildAttributeListener();
            this.attributeView.setOnClickListener(this.attributeListener);

            // Read-only keeps the editable layout but disables both buttons, so neither a Lookup
            // nor a Clear can be requested.
            if (getIsReadOnly()) {
                this.attributeView.setEnabled(false);
                this.clearValueButton.setEnabled(false);
            }
        }
        // Applies in both branches. For the Button this replaces its default centred text with
        // left-aligned, vertically centred text.
        this.attributeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.rootLayout.addView(this.attributeView);
    }

    private void buildEventHandlers() {
        this.clearButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button does not reset value here; it only sends a Clear request.
                handleLookup(true);
            }
        };
    }

    private void buildAttributeListener() {
        this.attributeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleLookup(false);
            }
        };
    }


    // *********************************************************************************************
    // endregion UIColumn Implementation Methods
    // *********************************************************************************************

    // *********************************************************************************************
    // region Event Handlers
    // *********************************************************************************************


    @Override
    public void setLabel(String label) {
        // Needs buildLayout to have created labelView.
        this.labelView.setText(label);
    }

    private void handleLookup(boolean clear) {
        final UIColumnActionRequestListener actionRequestListener = this.getActionRequestListener();
        // Without a listener, both buttons do nothing. Otherwise clear selects ActionEnum.Clear
        // and anything else selects ActionEnum.Lookup, with this column passed as the source.
        if (actionRequestListener != null) {
            if (clear) {
                actionRequestListener.onActionRequested(this, UIColumnActionRequestListener.ActionEnum.Clear);
            } else {
                actionRequestListener.onActionRequested(this, UIColumnActionRequestListener.ActionEnum.Lookup);
            }
        }
    }

    // *********************************************************************************************
    // endregion Event Handlers
    // *********************************************************************************************
}
