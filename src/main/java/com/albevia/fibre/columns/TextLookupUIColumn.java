/*
 * Lets the user either type a value directly or fill it from a lookup, under a caption. In
 * editable mode buildLayout lays out, from right to left, a clear button, a lookup button and an
 * EditText. The buttons only send Clear or Lookup actions to the action request listener, while
 * typing updates value through a TextWatcher that calls onValueChanged after each edit. Values set
 * in code arrive through onSetValue, which writes the view and also calls onValueChanged.
 * Non-editable columns show the value in a plain text view, with a placeholder when it is empty.
 * buildLayout has to run before onSetValue, setLabel, setFocus or setHtml, because all of them use
 * its views.
 */
package com.albevia.fibre.columns;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.helpers.BuildViewHelper;
import com.albevia.fibre.interfaces.HtmlInterface;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;
import com.albevia.shared.R;

import java.util.Random;

/**
 * A class that represents an editable text column with a lookup on the UI.
 */
public class TextLookupUIColumn extends UIColumn implements HtmlInterface {


    // *********************************************************************************************
    // region Constants
    // *********************************************************************************************
    private final static String TAG = "TextLookupUIColumn";
    // *********************************************************************************************
    // endregion Constants
    // *********************************************************************************************


    // *********************************************************************************************
    // region Layout Variables
    // *********************************************************************************************
    protected TextView attributeView;
    /**
     * Created only in the editable branch; right-aligned under the label.
     */
    private Button clearValueButton;
    /**
     * Created only in the editable branch; sits to the left of the clear button.
     */
    private ImageButton lookupButton;
    private TextView labelView;
    private RelativeLayout rootLayout;
    // *********************************************************************************************
    // endregion Layout Variables
    // *********************************************************************************************

    // *********************************************************************************************
    // region Event Handlers
    // *********************************************************************************************
    private View.OnClickListener clearButtonListener;
    /**
     * Attached only to the editable EditText, where it copies every change into value.
     */
    private TextWatcher textChangedWatcher;
    private View.OnClickListener lookupListener;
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
     * Placeholder used only by non-editable columns when the value is empty.
     */
    private String blankText = "[blank]";


    //endregion

    public TextLookupUIColumn(Fragment f, FibreColumn column,
                              boolean isRequired, boolean isEditable, boolean isReadOnly,
                              UIColumnValueChangedListener valueChangedListener,
                              UIColumnActionRequestListener actionRequestListener) {
        super(f, column, isRequired, isEditable, isReadOnly, valueChangedListener,
                actionRequestListener);
        // Sets the initial empty value and fires onValueChanged; attributeView must already exist
        // here.
        onSetValue("");
    }

    public TextLookupUIColumn(Fragment f, String columnName, String label, Integer maxLength,
                              boolean isRequired, boolean isEditable, boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
                              UIColumnActionRequestListener actionRequestListener) {
        // Passes maxLength to the super constructor, and buildLayout applies getMaxLength to the
        // editable field. No initial onSetValue call is made, so value stays null until set.
        super(f, columnName, label, maxLength, isRequired, isEditable, isReadOnly, valueChangedListener,
                actionRequestListener);
    }

    @Override
    public void setFocus() {
        // Editable columns keep the focus after this call; non-editable ones take it and release
        // it again before returning.
        attributeView.setFocusableInTouchMode(true);
        attributeView.requestFocus();
        if (!getIsEditable()) {
            attributeView.setFocusableInTouchMode(false);
            attributeView.clearFocus();
        }
    }


    // *********************************************************************************************
    // region Methods
    // *********************************************************************************************

    public long getLookupId() {
        // Maps a missing id to 0: null gives 0L and 7 gives 7L.
        return this.lookupId != null ? this.lookupId : 0L;
    }

    public void setBlankText(String value) {
        // Takes effect on the next onSetValue, and only for non-editable columns.
        this.blankText = value;
    }

    @Override
    public void setHtml(Spanned html) {
        // Writes straight to the view. In editable mode setText fires the TextWatcher, so value
        // becomes the plain characters of the html and onValueChanged runs. In non-editable mode
        // value is left untouched.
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
        // Stored before the view is written. In editable mode the TextWatcher then overwrites
        // value with the view's text.
        this.value = value;
        // The placeholder is used only for non-editable columns. An editable field therefore never
        // receives "[blank]" as text, which the watcher would otherwise copy into value.
        if (TextUtils.isEmpty(value) && !getIsEditable()) {
            attributeView.setText(blankText);
            attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        } else {
            // For an editable column setText fires afterTextChanged, which reassigns value from
            // the text and calls onValueChanged once before the call below. A null value becomes
            // "" there, because TextView stores null as empty text.
            attributeView.setText(value);
            attributeView.setTypeface(Typeface.DEFAULT);
        }
        onValueChanged();

    }

    public Object getAdditionalData() {
        return null;
    }

    @Override
    public String getValue() {
        return value;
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
        // Listeners must exist before the buttons and the EditText receive them below.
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

        this.labelView = UIAttribute.getDefaultLabel(this.getActivity(), this.getLabel(),
                this.getIsRequired());
        this.labelView.setPadding(0, 0, 0, labelPadding);
        final RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT equals RelativeLayout.TRUE (-1), so this enables ALIGN_PARENT_TOP.
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.LayoutParams.MATCH_PARENT);
        labelView.setLayoutParams(labelLayoutParams);
        this.rootLayout.addView(this.labelView);


            // Non-editable: a plain text view under the label, with no buttons and no watcher.
            if (!getIsEditable()) {
                attributeView = new TextView(this.getActivity());
                attributeView.setId(rng.nextInt());
                attributeView.setLayoutParams(valueLayoutParams);


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, labelView.getId());
                attributeView.setLayoutParams(layoutParams);
                this.attributeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            } else {

                // Its layout params are cast to RelativeLayout.LayoutParams below, so
                // getDefaultClearButton must supply that type. The listener is passed here and set
                // again below.
                this.clearValueButton = UIAttribute.getDefaultClearButton(this.getActivity(),
                        this.clearButtonListener, true);

                RelativeLayout.LayoutParams clearButtonLayoutParams =
                        (RelativeLayout.LayoutParams) this.clearValueButton.getLayoutParams();
                clearButtonLayoutParams.addRule(RelativeLayout.BELOW, labelView.getId());
                clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                clearButtonLayoutParams.setMargins(defaultPadding, 0, 0, 0);
                this.clearValueButton.setLayoutParams(clearButtonLayoutParams);
                this.clearValueButton.setOnClickListener(this.clearButtonListener);


                this.rootLayout.addView(this.clearValueButton);

                // The lookup button is square, getFunctionButtonSize pixels on each side, placed
                // left of the clear button and aligned to its top.
                this.lookupButton = new ImageButton(this.getActivity());

                this.lookupButton.setImageResource(R.drawable.ic_menu_search);

                this.lookupButton.setId(rng.nextInt());
                this.lookupButton.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                final int functionButtonSize = getFunctionButtonSize(this.getActivity());
                final RelativeLayout.LayoutParams lookupButtonLayoutParams =
                        new RelativeLayout.LayoutParams(
                                functionButtonSize,
                                functionButtonSize);
                // Both rules use the clear button's id, which is why the clear button is built and
                // added first.
                lookupButtonLayoutParams.addRule(RelativeLayout.LEFT_OF,
                        this.clearValueButton.getId());
                lookupButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
                        this.clearValueButton.getId());
                this.lookupButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

                lookupButtonLayoutParams.setMargins(defaultPadding, 0, 0, 0);
                this.lookupButton.setLayoutParams(lookupButtonLayoutParams);
                this.lookupButton.setOnClickListener(this.lookupListener);
                this.rootLayout.addView(this.lookupButton);


                // EditText is a TextView subclass, so the shared field works in both branches.
                this.attributeView = new EditText(this.getActivity());
                //noinspection ResourceType
                this.attributeView.setId(rng.nextInt());
                // Focusing the field selects its whole text, so typing replaces the old value;
                // IME_ACTION_DONE puts a Done action on the keyboard.
                this.attributeView.setSelectAllOnFocus(true);
                this.attributeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Caps the typed length at getMaxLength through BuildViewHelper.
                BuildViewHelper.setMaxLength(this.attributeView, getMaxLength());
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Fills the width to the left of the lookup button and shares its top edge.
                layoutParams.addRule(RelativeLayout.LEFT_OF, this.lookupButton.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, this.lookupButton.getId());
                // When getFibreColumn returns null, the field keeps the default text input type
                // and has no bottom rule.
                if (getFibreColumn() != null) {
                    switch (getFibreColumn().getControlType()) {
                        // Numeric input depending on the column type.
                        case Decimal:
                            // Decimal accepts digits with a decimal point. Aligning both top and
                            // bottom to the lookup button gives the field exactly the button's
                            // height.
                            this.attributeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                this.lookupButton.getId());
                            break;
                        // Integer accepts digits only, with the same bottom alignment. Other
                        // control types keep text input and get no bottom rule.
                        case Integer:
                            this.attributeView.setInputType(InputType.TYPE_CLASS_NUMBER);
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                                this.lookupButton.getId());
                            break;
                    }
                }


                // The field is never shorter than the buttons, which matters when no bottom rule
                // applies.
                this.attributeView.setMinHeight(functionButtonSize);
                this.attributeView.setLayoutParams(layoutParams);


                // Added after the field is set up, so only later changes reach the watcher:
                // typing, onSetValue and setHtml.
                this.attributeView.addTextChangedListener(this.textChangedWatcher);


                // Read-only disables the field and both buttons, so neither typing nor any action
                // is possible.
                if (getIsReadOnly()) {
                    this.attributeView.setEnabled(false);
                    this.clearValueButton.setEnabled(false);
                    this.lookupButton.setEnabled(false);
                }
            }
        // Added last, after the views its rules refer to.
        this.rootLayout.addView(this.attributeView);
    }

    private void buildEventHandlers() {
        this.clearButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLookup(true);
            }
        };
        this.textChangedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit, typed or set in code, replaces value with the full current text and
                // then notifies through onValueChanged; an empty field yields "", never null.
                value = s.toString();
                Log.d(TAG, String.format("afterTextChanged(%s)", value));
                onValueChanged();
            }
        };
        this.lookupListener = new View.OnClickListener() {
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

    protected void handleLookup(boolean clear) {
        final UIColumnActionRequestListener actionRequestListener = this.getActionRequestListener();
        // Without a listener, the buttons do nothing. Otherwise clear sends ActionEnum.Clear and
        // anything else sends ActionEnum.Lookup, with this column as the source; neither branch
        // changes value here.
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
