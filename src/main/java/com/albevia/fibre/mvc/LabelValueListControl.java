/*
 * Keeps an id-keyed, insertion-ordered set of LabelValueControl rows and mirrors them as children
 * of one root LinearLayout. The typed add methods build each row through a static
 * LabelValueControl helper and pass the list's current enabled state. Every add path ends in
 * addView(LabelValueControl), which copies the six list-level listeners into the row, stores it by
 * id and appends its layout. Listeners therefore have to be set before rows are added. Changing
 * the enabled state pushes it to every stored row.
 */
package com.albevia.fibre.mvc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.albevia.shared.R;

import java.util.Collection;
import java.util.LinkedHashMap;

public class LabelValueListControl {

    private Context context;
    private LinearLayout rootLayout;
    /**
     * Insertion-ordered, so getViews returns rows in the order they were added; created lazily by
     * getInternalViews.
     */
    private LinkedHashMap<String, LabelValueControl> views;

    /**
     * Boxed so that "never set" can be told apart from false; getIsEnabled turns null into true on
     * first read.
     */
    private Boolean isEnabled;

    public static int getDefaultInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    private LabelValueControl.OnLookupListener externalLookupListener;
    private LabelValueControl.OnLongClickListener externalLongClickListener;
    private LabelValueControl.OnClearListener externalClearListener;
    private LabelValueControl.OnValueChangeListener externalValueChangeListener;
    private LabelValueControl.OnRefreshListener externalRefreshListener;
    private LabelValueControl.OnOpenListener externalOpenListener;

    public boolean getIsEnabled() {
        if(isEnabled == null) isEnabled = true;
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        updateViewsEnabled();
    }

    /**
     * Affects only rows already stored. Rows added later get the state only through the typed add
     * methods; the ten-argument addView and addView(LabelValueControl) pass no enabled state.
     */
    public void updateViewsEnabled() {
        boolean enabled = getIsEnabled();
        for(LabelValueControl lv : getInternalViews().values()) {
            lv.setEnabled(enabled);
        }
    }

    public LabelValueListControl(Context context, LinearLayout rootLayout) {
        this.context = context;
        this.rootLayout = rootLayout;
    }

    /**
     * Inflates the list's own root without attaching it to parent, so the caller must add
     * getRootLayout() to a parent itself. The layout's root element must be a LinearLayout, or the
     * cast fails.
     */
    public LabelValueListControl(Context context, ViewGroup parent) {
        super();
        this.context = context;
        this.rootLayout =  (LinearLayout)LayoutInflater.from(context).inflate(R.layout.label_value_list_control, parent, false);
    }

    public Context getContext() {
        return context;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Builds the row directly through the LabelValueControl constructor, which takes no enabled
     * state, unlike the typed helpers below.
     */
    public LabelValueControl addView(String id, String label, Editable value, LabelValueControl.LabelValueDisplayParams.ViewTypeEnum viewType, boolean isMandatory, boolean isLookupAllowed, boolean isRefreshAllowed, boolean isClearAllowed, boolean isOpenAllowed, int maxChars) {

        LabelValueControl lv = new LabelValueControl(getContext(), getRootLayout(), id, label, value, viewType, isMandatory, isLookupAllowed, isRefreshAllowed, isClearAllowed, isOpenAllowed, maxChars);

        addView(lv);

        return lv;
    }


    /**
     * Listeners are copied into the row at this moment, so later setter calls do not reach it. A
     * duplicate id replaces the earlier map entry but leaves the earlier row's layout in the root,
     * and removing by that id then removes only the newer row.
     */
    public void addView(LabelValueControl view) {

        view.setClearListener(externalClearListener);
        view.setLookupListener(externalLookupListener);
        view.setLongClickListener(externalLongClickListener);
        view.setRefreshListener(externalRefreshListener);
        view.setValueChangeListener(externalValueChangeListener);
        view.setOpenListener(externalOpenListener);

        getInternalViews().put(view.getId(), view);
        // Full width, with the height wrapping the row's content; the constants are plain ints, so
        // using FrameLayout's set here works for a LinearLayout parent.
        getRootLayout().addView(view.getRootLayout(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Unknown ids are ignored.
     */
    public void removeView(String id) {

        LabelValueControl view = getView(id);
        if(view == null) return;

        removeView(view);

    }

    /**
     * Removes by the row's current id from the map and detaches its layout; a row that was never
     * added leaves both unchanged.
     */
    public void removeView(LabelValueControl view) {
        getInternalViews().remove(view.getId());
        getRootLayout().removeView(view.getRootLayout());
    }

    private LinkedHashMap<String, LabelValueControl> getInternalViews() {
        if(views == null) {
            views = new LinkedHashMap<String, LabelValueControl>();
        }
        return views;
    }

    public LabelValueControl getView(String id) {
        return getInternalViews().get(id);
    }

    public Collection<LabelValueControl> getViews() {
        return getInternalViews().values();
    }

    /**
     * Like the other listener setters, this only stores the listener for rows added afterwards.
     */
    public void setClearListener(LabelValueControl.OnClearListener clearListener) {
        this.externalClearListener = clearListener;
    }

    public void setLookupListener(LabelValueControl.OnLookupListener lookupListener) {
        this.externalLookupListener = lookupListener;
    }

    public void setLongClickListener(LabelValueControl.OnLongClickListener longClickListener) {
        this.externalLongClickListener = longClickListener;
    }

    public void setRefreshListener(LabelValueControl.OnRefreshListener refreshListener) {
        this.externalRefreshListener = refreshListener;
    }

    public void setOpenListener(LabelValueControl.OnOpenListener externalOpenListener) {
        this.externalOpenListener = externalOpenListener;
    }

    public void setValueChangeListener(LabelValueControl.OnValueChangeListener valueChangeListener) {
        this.externalValueChangeListener = valueChangeListener;
    }

    /**
     * Each typed helper passes getIsEnabled(), so a new row starts in the list's current enabled
     * state.
     */
    public void addBitmapEntryView(String id, String label, Bitmap value, boolean isMandatory, boolean isClearAllowed, boolean isOpenAllowed) {
        addView(LabelValueControl.getImageControl(getContext(), getRootLayout(), id, label, value, isMandatory, getIsEnabled(), isClearAllowed, isOpenAllowed));
    }

    public void addBooleanEntryView(String id, String label, Editable value, boolean isMandatory) {
        addView(LabelValueControl.getBooleanEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, getIsEnabled()));
    }

    public void addTextEntryView(String id, String label, Editable value, boolean isMandatory, boolean isLookupAllowed, boolean isClearAllowed) {
        addView(LabelValueControl.getTextEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, isLookupAllowed, isClearAllowed, getIsEnabled()));
    }

    public void addTextEntryAndLookupView(String id, String label, Editable value, boolean isMandatory) {
        addView(LabelValueControl.getTextLookupEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, getIsEnabled()));
    }

    public void addIntegerEntryView(String id, String label, Editable value, boolean isMandatory, boolean isLookupAllowed, boolean isClearAllowed) {
        addView(LabelValueControl.getIntegerEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, isLookupAllowed, isClearAllowed, getIsEnabled()));
    }

    public void addIntegerEntryAndLookupView(String id, String label, Editable value, boolean isMandatory) {
        addView(LabelValueControl.getIntegerLookupEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, getIsEnabled()));
    }

    public void addDecimalEntryView(String id, String label, Editable value, boolean isMandatory, boolean isLookupAllowed, boolean isClearAllowed) {
        addView(LabelValueControl.getDecimalEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, isLookupAllowed, isClearAllowed, getIsEnabled()));
    }

    public void addDecimalEntryAndLookupView(String id, String label, Editable value, boolean isMandatory) {
        addView(LabelValueControl.getDecimalLookupEntryControl(getContext(), getRootLayout(), id, label, value, isMandatory, getIsEnabled()));
    }

    public void addLookupView(String id, String label, Editable value, boolean isMandatory) {
        addView(LabelValueControl.getLookupControl(getContext(), getRootLayout(), id, label, value, isMandatory, getIsEnabled()));
    }

    public void addDisplayView(String id, String label, Editable value, boolean isMandatory, boolean useHtml, boolean isRefreshAllowed, boolean isClearAllowed) {
        addView(LabelValueControl.getDisplayControl(context, getRootLayout(), id, label, value, isMandatory, useHtml, isRefreshAllowed, isClearAllowed, getIsEnabled()));
    }

    /**
     * Header rows get no enabled state and no value.
     */
    public void addHeaderView(String id, String label) {
        addView(LabelValueControl.getHeaderControl(context, getRootLayout(), id, label));
    }

    public void addDisplayRefreshView(String id, String label, Editable value, boolean isMandatory, boolean useHtml) {
        addView(LabelValueControl.getDisplayRefreshControl(context, getRootLayout(), id, label, value, isMandatory, useHtml, getIsEnabled()));
    }


}
