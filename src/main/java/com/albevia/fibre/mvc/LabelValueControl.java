/*
 * Builds one form row that pairs a caption with a value shown in one of several widgets, picked by
 * the view type held in LabelValueDisplayParams. Each constructor inflates a shared layout,
 * attaches internal listeners for that type, sets which views are visible, and then applies label,
 * value and enabled state. User edits flow through internal handlers that store the new value and
 * notify a registered external listener. Button clicks first move focus to the root layout and
 * then forward to their external listener. The static factories fix the view type, button flags
 * and Android input type for common field kinds.
 */
package com.albevia.fibre.mvc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.common.helpers.StringHelper;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.List;

public class LabelValueControl {
    private boolean isEnabled;
    /**
     * Text stored in the value for a checked box. getBooleanValue compares against it ignoring
     * case, so any other text, including BOOLEAN_FALSE, reads as unchecked.
     */
    public static final String BOOLEAN_TRUE = "True";

    public static final String BOOLEAN_FALSE = "False";
    private String id = null;
    private String label = null;
    private Bitmap bitmap = null;
    /**
     * The last value passed to setValue or reported by a widget. getValue may return a normalized
     * copy of it rather than this object.
     */
    private Editable value = null;
    private Context context = null;
    /**
     * Only the constructors set this, because its setter is private. Every layout and wiring
     * decision reads the view type and flags from here.
     */
    private LabelValueDisplayParams displayParams = null;
    // Internal Views
    private ViewGroup rootLayoutView = null;
    private TextView labelView = null;
    private TextView headerView = null;
    private CheckBox checkBoxView = null;
    /**
     * Holds the value area. It is hidden as a whole for the CheckBox and Header types.
     */
    private View contentView = null;
    private TextView textView = null;
    private EnhancedEditText editView = null;
    private Button lookupView = null;
    private ImageButton textLookupView = null;
    private ImageView imageView = null;
    private ImageButton openView = null;
    private ImageButton refreshView = null;
    private Button clearView = null;
    // External Listeners
    private OnLookupListener externalLookupListener = null;
    /**
     * Any external listener may stay null. Each handler checks for null and returns without
     * forwarding.
     */
    private OnOpenListener externalOpenListener = null;
    private OnRefreshListener externalRefreshListener = null;
    private OnClearListener externalClearListener = null;
    private OnValueChangeListener externalValueChangeListener = null;
    private OnLongClickListener externalLongClickListener = null;
    // Internal Listeners
    private TextWatcher internalTextWatcher = null;
    /**
     * The internal listeners are created lazily by their getters and then reused, so one instance
     * serves every view it is attached to.
     */
    private EnhancedEditText.ValueChangeListener internalEditViewValueChangeListener = null;
    private View.OnLongClickListener internalLongClickListener = null;
    private View.OnClickListener internalRefreshListener = null;
    private View.OnClickListener internalOpenListener = null;
    private View.OnClickListener internalClearListener = null;
    private View.OnClickListener internalLookupListener = null;
    private CompoundButton.OnCheckedChangeListener internalCheckedChangeListener = null;
    /**
     * True only while setValue writes into a widget. The widget's own change callbacks then
     * neither overwrite value nor notify the external value listener for a change the code made
     * itself.
     */
    private boolean ignoreInternalValueChangeEvent = false;
    /**
     * Packs the flags into a new LabelValueDisplayParams, whose argument order is displayRefresh,
     * displayClear, displayOpen, isRequired, inputType, and delegates to the main constructor.
     */
    public LabelValueControl(Context context, ViewGroup parent, String id, String label, Editable value, LabelValueDisplayParams.ViewTypeEnum viewType, boolean displayRefresh, boolean displayClear, boolean displayOpen, boolean isRequired, boolean isEnabled, int inputType) {
        this(context, parent, id, label, value, new LabelValueDisplayParams(viewType, displayRefresh, displayClear, displayOpen, isRequired, inputType), isEnabled);
    }

    /**
     * The order matters. Display params must be set before bindEventHandlers and updateDisplay,
     * which read the view type, and the views must be bound before setLabel, setValue and
     * setEnabled write into them. Setting the value after the listeners are attached is covered by
     * the ignore flag inside setValue.
     */
    public LabelValueControl(Context context, ViewGroup parent, String id, String label, Editable value, LabelValueDisplayParams displayParams, boolean isEnabled) {
        setContext(context);
        setDisplayParams(displayParams);
        setId(id);
        this.bindViews(context, parent);
        this.bindEventHandlers();
        this.updateDisplay();
        setLabel(label);
        setValue(value);
        setEnabled(isEnabled);
    }

    /**
     * Runs the same sequence as the Editable constructor but sets a bitmap instead of a value, so
     * the value field stays null.
     */
    public LabelValueControl(Context context, ViewGroup parent, String id, String label, Bitmap imageBitmap, LabelValueDisplayParams displayParams, boolean isEnabled) {
        setContext(context);
        setDisplayParams(displayParams);
        setId(id);
        this.bindViews(context, parent);
        this.bindEventHandlers();
        this.updateDisplay();
        setLabel(label);
        setBitmap(imageBitmap);
        setEnabled(isEnabled);
    }

    /**
     * Produces the text form a checkbox stores. For example, true gives "True" and false gives
     * "False".
     */
    public static final Editable getBooleanEditable(boolean value) {
        return new SpannableStringBuilder(value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
    }

    /**
     * Null or empty text gives false. "true" and "TRUE" both give true, because the comparison
     * ignores case.
     */
    public static final boolean getBooleanValue(Editable editable) {
        if (TextUtils.isEmpty(editable)) return false;
        return editable.toString().equalsIgnoreCase(BOOLEAN_TRUE);
    }

    /**
     * displayEdit fills the displayOpen slot, so the open button acts as the edit button.
     * updateDisplay swaps its icon for the Image type. Refresh is always off.
     */
    public static LabelValueControl getImageControl(Context context, ViewGroup parent, String fieldId, String label, Bitmap imageBitmap, boolean isRequired, boolean isEnabled, boolean displayEdit, boolean displayClear) {
        int inputType = getTextInputType();
        LabelValueDisplayParams displayParams = new LabelValueDisplayParams(LabelValueDisplayParams.ViewTypeEnum.Image, false, displayClear, displayEdit, isRequired, inputType);
        return new LabelValueControl(context, parent, fieldId, label, imageBitmap, displayParams, isEnabled);
    }

    public static LabelValueControl getBooleanEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled) {
        return getCheckBoxControl(context, parent, fieldId, label, value, isRequired, isEnabled);
    }

    public static LabelValueControl getTextEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean displayRefresh, boolean displayClear, boolean isRequired, boolean isEnabled) {
        return getEditControl(context, parent, fieldId, label, value, displayRefresh, displayClear, isRequired, isEnabled, getTextInputType());
    }

    public static LabelValueControl getTextLookupEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled) {
        return getEditLookupControl(context, parent, fieldId, label, value, isRequired, isEnabled, getTextInputType());
    }

    public static LabelValueControl getDecimalEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean displayRefresh, boolean displayClear, boolean isRequired, boolean isEnabled) {
        return getEditControl(context, parent, fieldId, label, value, displayRefresh, displayClear, isRequired, isEnabled, getDecimalInputType());
    }

    public static LabelValueControl getDecimalLookupEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled) {
        return getEditLookupControl(context, parent, fieldId, label, value, isRequired, isEnabled, getDecimalInputType());
    }

    public static LabelValueControl getIntegerEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean displayRefresh, boolean displayClear, boolean isRequired, boolean isEnabled) {
        return getEditControl(context, parent, fieldId, label, value, displayRefresh, displayClear, isRequired, isEnabled, getIntegerInputType());
    }

    public static LabelValueControl getIntegerLookupEntryControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled) {
        return getEditLookupControl(context, parent, fieldId, label, value, isRequired, isEnabled, getIntegerInputType());
    }

    /**
     * Always passes displayClear true and refresh and open false, along with a text input type.
     */
    public static LabelValueControl getCheckBoxControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled) {
        int inputType = getTextInputType();
        return new LabelValueControl(context, parent, fieldId, label, value, LabelValueDisplayParams.ViewTypeEnum.CheckBox, false, true, false, isRequired, isEnabled, inputType);
    }

    /**
     * The Edit type never shows the open button. Refresh and clear come from the caller.
     */
    public static LabelValueControl getEditControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean displayRefresh, boolean displayClear, boolean isRequired, boolean isEnabled, int inputType) {
        return new LabelValueControl(context, parent, fieldId, label, value, LabelValueDisplayParams.ViewTypeEnum.Edit, displayRefresh, displayClear, false, isRequired, isEnabled, inputType);
    }

    /**
     * The EditAndLookup type always gets displayClear true and refresh and open false. The lookup
     * action comes from the image button beside the edit view, not from a flag.
     */
    public static LabelValueControl getEditLookupControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled, int inputType) {
        return new LabelValueControl(context, parent, fieldId, label, value, LabelValueDisplayParams.ViewTypeEnum.EditAndLookup, false, true, false, isRequired, isEnabled, inputType);
    }

    public static LabelValueControl getLookupControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean isRequired, boolean isEnabled) {
        int inputType = getTextInputType();
        return new LabelValueControl(context, parent, fieldId, label, value, LabelValueDisplayParams.ViewTypeEnum.Lookup, false, true, false, isRequired, isEnabled, inputType);
    }

    public static LabelValueControl getDisplayControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean displayRefresh, boolean displayClear, boolean displayOpen, boolean isRequired, boolean isEnabled) {
        int inputType = getTextInputType();
        return new LabelValueControl(context, parent, fieldId, label, value, LabelValueDisplayParams.ViewTypeEnum.Display, displayRefresh, displayClear, displayOpen, isRequired, isEnabled, inputType);
    }

    /**
     * Passes a null value and every flag false. setValue stores the null and returns early for
     * Header, so no widget is written.
     */
    public static LabelValueControl getHeaderControl(Context context, ViewGroup parent, String fieldId, String label) {
        int inputType = getTextInputType();
        return new LabelValueControl(context, parent, fieldId, label, null, LabelValueDisplayParams.ViewTypeEnum.Header, false, false, false, false, false, inputType);
    }

    /**
     * Forces refresh on and open off, leaving clear to the caller.
     */
    public static LabelValueControl getDisplayRefreshControl(Context context, ViewGroup parent, String fieldId, String label, Editable value, boolean displayClear, boolean isRequired, boolean isEnabled) {
        return getDisplayControl(context, parent, fieldId, label, value, true, displayClear, false, isRequired, isEnabled);
    }

    /**
     * Inflates without attaching to parent (third argument false), so the caller must add
     * getRootLayout() to a container itself. Every view is looked up whatever the type, and
     * updateDisplay later hides the ones not needed.
     */
    private void bindViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.label_value_control, parent, false);
        rootLayoutView = viewGroup;
        labelView = (TextView) viewGroup.findViewById(R.id.label);
        headerView = (TextView) rootLayoutView.findViewById(R.id.header);
        checkBoxView = (CheckBox) rootLayoutView.findViewById(R.id.checkbox);
        contentView = rootLayoutView.findViewById(R.id.content);
        textView = (TextView) rootLayoutView.findViewById(R.id.text);
        editView = (EnhancedEditText) rootLayoutView.findViewById(R.id.edit_text);
        lookupView = (Button) rootLayoutView.findViewById(R.id.lookup);
        textLookupView = (ImageButton) rootLayoutView.findViewById(R.id.text_lookup);
        imageView = (ImageView) rootLayoutView.findViewById(R.id.image);
        openView = (ImageButton) rootLayoutView.findViewById(R.id.open);
        refreshView = (ImageButton) rootLayoutView.findViewById(R.id.refresh);
        clearView = (Button) rootLayoutView.findViewById(R.id.clear);
    }

    /**
     * Attaches change listeners only to the widget that shows the value for the current type, so
     * the value field follows user edits there. Image and Header get no value listener at all.
     */
    private void bindEventHandlers() {
        switch (getViewType()) {
            case Display:
                textView.addTextChangedListener(getInternalTextWatcher());
                break;
            case Edit:
                editView.setValueChangeListener(getInternalEditViewValueChangeListener());
                editView.setOnLongClickListener(getInternalLongClickListener());
                break;
            case EditAndLookup:
                editView.setValueChangeListener(getInternalEditViewValueChangeListener());
                editView.setOnLongClickListener(getInternalLongClickListener());
                textLookupView.setOnClickListener(getInternalLookupListener());
                break;
            case Lookup:
                // A Lookup button shows the value as its label text, so a text watcher on it
                // catches changes to that text. Changes made by setValue are dropped by the ignore
                // flag.
                lookupView.addTextChangedListener(getInternalTextWatcher());
                lookupView.setOnLongClickListener(getInternalLongClickListener());
                lookupView.setOnClickListener(getInternalLookupListener());
                break;
            case CheckBox:
                checkBoxView.setOnCheckedChangeListener(getInternalCheckedChangeListener());
                checkBoxView.setOnLongClickListener(getInternalLongClickListener());
                break;
        }
        // The open, refresh and clear listeners depend only on their flags, not on the view type.
        if (getDisplayOpen()) {
            openView.setOnClickListener(getInternalOpenListener());
        }
        if (getDisplayRefresh()) {
            refreshView.setOnClickListener(getInternalRefreshListener());
        }
        if (getDisplayClear()) {
            clearView.setOnClickListener(getInternalClearListener());
        }
    }

    /**
     * For CheckBox, it hides the label, header and content and uses the checkbox text as the
     * caption. For every other type, it shows the one displayed text view and hides the rest. It
     * also applies the input type to the edit view and shows or hides the three action buttons
     * from their flags.
     */
    private void updateDisplay() {
        Drawable drawable;
        // The view holding the caption; coloured when the field is required
        TextView captionView;
        boolean isCheckBox = getViewType() == LabelValueDisplayParams.ViewTypeEnum.CheckBox;
        boolean isHeader = getViewType() == LabelValueDisplayParams.ViewTypeEnum.Header;
        if (isCheckBox) {
            labelView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            captionView = checkBoxView;
        } else {
            // Header rows use the header text as caption, and every other non-checkbox type uses
            // the label.
            captionView = isHeader ? headerView : labelView;
            checkBoxView.setVisibility(View.GONE);
            TextView displayedTextView = getDisplayedTextView();
            List<TextView> nonDisplayedTextViews = getNonDisplayedTextViews();
            // This is null for Image and Header, which show no text value, so nothing is made
            // visible here.
            if (displayedTextView != null) {
                displayedTextView.setVisibility(View.VISIBLE);
            }
            for (TextView view : nonDisplayedTextViews) {
                view.setVisibility(View.GONE);
            }
            // The input type is applied even when the edit view is hidden.
            editView.setInputType(getInputType());
            clearView.setVisibility(getVisibility(getDisplayClear()));
            refreshView.setVisibility(getVisibility(getDisplayRefresh()));
            openView.setVisibility(getVisibility(getDisplayOpen()));
            switch (getViewType()) {
                // For Image, the open button gets the edit icon and the lookup image button is
                // hidden. The image view keeps the visibility the layout gives it.
                case Image:
                    drawable = getContext().getResources().getDrawable(R.drawable.ic_action_content_edit);
                    openView.setImageDrawable(drawable);
                    textLookupView.setVisibility(View.GONE);
                    break;
                // Only EditAndLookup shows the small lookup button beside the edit view.
                case EditAndLookup:
                    textLookupView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    break;
                // Header hides the label and the whole content area, leaving only the header text
                // visible.
                case Header:
                    headerView.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.GONE);
                    textLookupView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    break;
                default:
                    textLookupView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }
        // Only required fields are recoloured. A field that is not required keeps the colour set
        // in the layout.
        if (getIsRequired()) {
            captionView.setTextColor(getIsRequiredColor());
        }
    }

    /**
     * Applies the stored flag to every interactive widget, whether or not it is visible. The
     * label, header, plain text and image views are left untouched.
     */
    private void updateEnabled() {
        boolean isEnabled = getIsEnabled();
        checkBoxView.setEnabled(isEnabled);
        editView.setEnabled(isEnabled);
        lookupView.setEnabled(isEnabled);
        textLookupView.setEnabled(isEnabled);
        refreshView.setEnabled(isEnabled);
        clearView.setEnabled(isEnabled);
        openView.setEnabled(isEnabled);
    }

    /**
     * Only afterTextChanged does any work, receiving the full Editable once the change is
     * complete.
     */
    private TextWatcher getInternalTextWatcher() {
        if (internalTextWatcher == null) {
            internalTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    handleInternalValueChange(s);
                }
            };
        }
        return internalTextWatcher;
    }

    /**
     * Returning true marks the long click as consumed, even when no external listener is
     * registered.
     */
    private View.OnLongClickListener getInternalLongClickListener() {
        if (internalLongClickListener == null) {
            internalLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleInternalLongClick();
                    return true;
                }
            };
        }
        return internalLongClickListener;
    }

    private View.OnClickListener getInternalOpenListener() {
        if (internalOpenListener == null) {
            internalOpenListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInternalOpen();
                }
            };
        }
        return internalOpenListener;
    }

    /**
     * The edit view reports changes through its own listener interface rather than a TextWatcher.
     */
    private EnhancedEditText.ValueChangeListener getInternalEditViewValueChangeListener() {
        if (internalEditViewValueChangeListener == null) {
            internalEditViewValueChangeListener = new EnhancedEditText.ValueChangeListener() {
                @Override
                public void listen(EnhancedEditText editText) {
                    handleInternalEditViewValueChange(editText);
                }
            };
        }
        return internalEditViewValueChangeListener;
    }

    private void handleInternalLongClick() {
        if (externalLongClickListener == null) {
            return;
        }
        externalLongClickListener.onLongClick(this);
    }

    /**
     * Reads the current text from the edit view and passes it to the shared value handler.
     */
    private void handleInternalEditViewValueChange(EnhancedEditText editText) {
        handleInternalValueChange(editText.getText());
    }

    /**
     * The shared sink for every value widget. It stores the Editable the widget supplied and
     * notifies the external listener, unless setValue is the one writing.
     */
    private void handleInternalValueChange(Editable s) {
        if (ignoreInternalValueChangeEvent) {
            return;
        }
        value = s;
        fireExternalValueChangeListener();
    }

    private void fireExternalValueChangeListener() {
        if (externalValueChangeListener == null) {
            return;
        }
        externalValueChangeListener.onValueChange(this);
    }

    private View.OnClickListener getInternalRefreshListener() {
        if (internalRefreshListener == null) {
            internalRefreshListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInternalRefresh();
                }
            };
        }
        return internalRefreshListener;
    }

    /**
     * Focus moves to the root layout before forwarding, so an edit in progress loses focus first.
     * This happens even when no listener is registered.
     */
    private void handleInternalRefresh() {
        clearFocus();
        if (externalRefreshListener == null) {
            return;
        }
        externalRefreshListener.onRefresh(this);
    }

    /**
     * Clears focus the same way as refresh, then forwards to the open listener if one is set.
     */
    private void handleInternalOpen() {
        clearFocus();
        if (externalOpenListener == null) {
            return;
        }
        externalOpenListener.onOpen(this);
    }

    private View.OnClickListener getInternalLookupListener() {
        if (internalLookupListener == null) {
            internalLookupListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInternalLookup();
                }
            };
        }
        return internalLookupListener;
    }

    private CompoundButton.OnCheckedChangeListener getInternalCheckedChangeListener() {
        if (internalCheckedChangeListener == null) {
            internalCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleInternalCheckedChange(isChecked);
                }
            };
        }
        return internalCheckedChangeListener;
    }

    /**
     * A checkbox toggle becomes "True" or "False" text, so the stored value has the same form as
     * getBooleanEditable.
     */
    private void handleInternalCheckedChange(boolean isChecked) {
        handleInternalValueChange(getBooleanEditable(isChecked));
    }

    /**
     * Used by both the Lookup button and the EditAndLookup image button. Focus is cleared first,
     * as for the other buttons.
     */
    private void handleInternalLookup() {
        clearFocus();
        if (externalLookupListener == null) {
            return;
        }
        externalLookupListener.onLookup(this);
    }

    private View.OnClickListener getInternalClearListener() {
        if (internalClearListener == null) {
            internalClearListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInternalClear();
                }
            };
        }
        return internalClearListener;
    }

    /**
     * Only notifies the external listener. The stored value and the widget text are left for that
     * listener to change, for example through setValue.
     */
    private void handleInternalClear() {
        clearFocus();
        if (externalClearListener == null) {
            return;
        }
        externalClearListener.onClear(this);
    }

    /**
     * Returns the inflated row, which is not yet attached to any parent. It is also the view that
     * takes focus in clearFocus.
     */
    public ViewGroup getRootLayout() {
        return rootLayoutView;
    }

    /**
     * Passing null removes the listener, because each handler checks for null before forwarding.
     */
    public void setLongClickListener(OnLongClickListener longClickListener) {
        externalLongClickListener = longClickListener;
    }

    public void setLookupListener(OnLookupListener lookupListener) {
        externalLookupListener = lookupListener;
    }

    public void setOpenListener(OnOpenListener openListener) {
        externalOpenListener = openListener;
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        externalRefreshListener = refreshListener;
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        externalValueChangeListener = valueChangeListener;
    }

    public void setClearListener(OnClearListener clearListener) {
        externalClearListener = clearListener;
    }

    public LabelValueDisplayParams getDisplayParams() {
        return displayParams;
    }

    private void setDisplayParams(LabelValueDisplayParams displayParams) {
        this.displayParams = displayParams;
    }

    public Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * The flag getters read straight from displayParams, so they match what bindEventHandlers and
     * updateDisplay used.
     */
    public boolean getDisplayClear() {
        return getDisplayParams().getDisplayClear();
    }

    public boolean getDisplayRefresh() {
        return getDisplayParams().getDisplayRefresh();
    }

    public boolean getDisplayOpen() {
        return getDisplayParams().getDisplayOpen();
    }

    public LabelValueDisplayParams.ViewTypeEnum getViewType() {
        return getDisplayParams().getViewType();
    }

    public boolean getIsRequired() {
        return getDisplayParams().getIsRequired();
    }

    public int getInputType() {
        return getDisplayParams().getInputType();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Writes the caption into the view that shows it for this type, and the checkbox uses its own
     * text. For Header, both the header and the label views receive the text.
     */
    public void setLabel(String label) {
        this.label = label;
        switch (getViewType()) {
            case CheckBox:
                checkBoxView.setText(label);
                break;
            case Header:
                headerView.setText(label);
            default:
                labelView.setText(label);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Only the Image type shows the bitmap. Other types just store it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        switch (getViewType()) {
            case Image:
                imageView.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Applies when the input type has the decimal flag, as getDecimalInputType does, so the text
     * can be read as a number. A null value gives "0.0", ".5" gives "0.5", "3." gives "3.0", and
     * "." gives "0.0" because both rules apply. An empty value stays empty. Other input types
     * return the stored Editable as it is, including null.
     */
    public Editable getValue() {
        if ((getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            if (value == null) {
                return StringHelper.getEditable("0.0");
            }
            String text = value.toString();
            if (text.startsWith(".")) {
                text = "0" + text;
            }
            if (text.endsWith(".")) {
                text = text + "0";
            }
            return StringHelper.getEditable(text);
        }
        return value;
    }

    /**
     * Stores the raw value first and shows empty text for null or empty input. Header rows stop
     * after storing. For CheckBox, only "True" in any case ticks the box, and any other text
     * clears it.
     */
    public void setValue(Editable value) {
        Editable textValue;
        this.value = value;
        textValue = TextUtils.isEmpty(value) ? new SpannableStringBuilder("") : value;
        if (getViewType() == LabelValueDisplayParams.ViewTypeEnum.Header) {
            return;
        }
        // Raised before the widget is written and lowered afterwards, so the write does not echo
        // back through handleInternalValueChange. The disable and enable calls on the edit view
        // wrap the same write.
        ignoreInternalValueChangeEvent = true;
        editView.disableDelayedValueChange();
        switch (getViewType()) {
            case CheckBox:
                boolean booleanValue = getBooleanValue(textValue);
                checkBoxView.setChecked(booleanValue);
                break;
            default:
                // This is null for Image, which shows no text.
                if (getDisplayedTextView() != null) {
                    getDisplayedTextView().setText(textValue);
                }
                break;
        }
        editView.enableDelayedValueChange();
        ignoreInternalValueChangeEvent = false;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        updateEnabled();
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    /**
     * Reruns the layout logic and writes getValue() back. A decimal value is therefore replaced by
     * its normalized form in both the field and the widget, for example ".5" becomes "0.5" and
     * null becomes "0.0".
     */
    public void refresh() {
        updateDisplay();
        setValue(getValue());
    }

    /**
     * Picks the widget that shows the value. Lookup shows it as button text, and Edit,
     * EditAndLookup and CheckBox map to the edit view. Display falls to the plain text view, while
     * Image and Header map to none.
     */
    private TextView getDisplayedTextView() {
        switch (getViewType()) {
            case Image:
                return null;
            case Lookup:
                return lookupView;
            case Edit:
            case EditAndLookup:
            case CheckBox:
                return editView;
            case Header:
                return null;
            default:
                return textView;
        }
    }

    /**
     * Lists the text views that updateDisplay hides after showing the displayed one. The default
     * branch covers Display and CheckBox, although updateDisplay never calls this for CheckBox.
     */
    private List<TextView> getNonDisplayedTextViews() {
        List<TextView> views = new ArrayList<TextView>();
        switch (getViewType()) {
            case Header:
                views.add(textView);
                views.add(lookupView);
                views.add(editView);
                break;
            case Edit:
            case EditAndLookup:
                views.add(textView);
                views.add(headerView);
                views.add(lookupView);
                break;
            case Lookup:
                views.add(textView);
                views.add(headerView);
                views.add(editView);
                break;
            case Image:
                views.add(textView);
                views.add(headerView);
                views.add(lookupView);
                views.add(editView);
                break;
            default:
                views.add(editView);
                views.add(headerView);
                views.add(lookupView);
                break;
        }
        return views;
    }

    /**
     * Moves focus away from whichever child holds it by asking the root layout to take it.
     */
    private void clearFocus() {
        ViewGroup layout = getRootLayout();
        layout.requestFocus();
    }

    /**
     * A null or zero length removes every input filter from the edit view. Any other value
     * installs a single LengthFilter in place of the existing filters, so 10 caps input at ten
     * characters.
     */
    public void setMaxLength(TextView textView, Integer maxLength) {
        if (maxLength == null || maxLength == 0) {
            editView.setFilters(new InputFilter[0]);
        } else {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            editView.setFilters(fArray);
        }
    }

    /**
     * The decimal flag here is the bit getValue tests to decide whether to normalize the text.
     */
    public static int getDecimalInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    public static int getIntegerInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    /**
     * Plain text with sentence capitalization, allowing more than one line.
     */
    public static int getTextInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button takes up no space in the row.
     */
    private int getVisibility(boolean value) {
        return value ? View.VISIBLE : View.GONE;
    }

    /**
     * The colour applied to the caption of a required field in updateDisplay.
     */
    public int getIsRequiredColor() {
        return Color.RED;
    }

    /**
     * Each callback receives the control itself, so one listener can serve many rows and tell them
     * apart with getId or read getValue.
     */
    public interface OnLongClickListener {
        public void onLongClick(LabelValueControl control);
    }

    public interface OnValueChangeListener {
        public void onValueChange(LabelValueControl control);
    }

    public interface OnLookupListener {
        public void onLookup(LabelValueControl control);
    }

    public interface OnOpenListener {
        public void onOpen(LabelValueControl control);
    }

    public interface OnRefreshListener {
        public void onRefresh(LabelValueControl control);
    }

    public interface OnClearListener {
        public void onClear(LabelValueControl control);
    }

    /**
     * Holds the display choices for one control: view type, button flags, required flag and input
     * type. isHeader is derived from the view type when the object is built.
     */
    public static class LabelValueDisplayParams {
        private ViewTypeEnum viewType;
        private boolean isRequired;
        private boolean displayRefresh;
        private boolean displayClear;
        private boolean displayOpen;
        private int inputType;
        private boolean isHeader = false;

        /**
         * The arguments run in the order refresh, clear, open, then required, which the delegating
         * constructor and the factories follow.
         */
        public LabelValueDisplayParams(ViewTypeEnum viewType, boolean displayRefresh, boolean displayClear, boolean displayOpen, boolean isRequired, int inputType) {
            setViewType(viewType);
            setDisplayRefresh(displayRefresh);
            setDisplayClear(displayClear);
            setDisplayOpen(displayOpen);
            setIsRequired(isRequired);
            setInputType(inputType);
            setHeader(viewType == ViewTypeEnum.Header);
        }

        public boolean isHeader() {
            return isHeader;
        }

        public void setHeader(boolean isHeader) {
            this.isHeader = isHeader;
        }

        public int getInputType() {
            return inputType;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public ViewTypeEnum getViewType() {
            return viewType;
        }

        public void setViewType(ViewTypeEnum viewType) {
            this.viewType = viewType;
        }

        public boolean getIsRequired() {
            return isRequired;
        }

        public void setIsRequired(boolean isRequired) {
            this.isRequired = isRequired;
        }

        public boolean getDisplayRefresh() {
            return displayRefresh;
        }

        public void setDisplayRefresh(boolean displayRefresh) {
            this.displayRefresh = displayRefresh;
        }

        public boolean getDisplayClear() {
            return displayClear;
        }

        public void setDisplayClear(boolean displayClear) {
            this.displayClear = displayClear;
        }

        public boolean getDisplayOpen() {
            return displayOpen;
        }

        public void setDisplayOpen(boolean displayOpen) {
            this.displayOpen = displayOpen;
        }

        /**
         * The view types that bindEventHandlers, updateDisplay and the view-selection helpers
         * switch on.
         */
        public enum ViewTypeEnum {Display, Edit, EditAndLookup, Lookup, CheckBox, Image, Header}
    }
}
