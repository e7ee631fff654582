/*
 * Shows a read-only, scrollable detail view of one DbObject, with one label/value control per
 * display rule. Display rules come either from instanceOf or, if none were set, lazily from the
 * object using the application settings. Each onResume builds a fresh LabelValueListControl inside
 * the inflated ScrollView via DbObjectHelper.buildDisplay. It then refreshes every control's
 * visibility, label and value from the object. refresh and the control lookups depend on that
 * build having run at least once.
 */
package com.albevia.fibre.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.FibreApplication;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.DbObjectHelper;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.fibre.mvc.LabelValueListControl;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.shared.R;

import java.util.Collection;
import java.util.List;

public class DbObjectDetailDisplayFragment<T extends DbObject> extends Fragment {

    private T object;
    private List<ValueDisplayRule> displayRules;
    private ScrollView scrollContainer;
    private List<FieldSetting> fieldSettings;
    private String fieldSettingsName;
    private LabelValueListControl viewListControl;


    /**
     * Rules are computed here from the given settings with true as the flag. Because they are then
     * preset, getDisplayRules never falls back to the application settings.
     */
    public static <T extends DbObject, S extends FibreSettings> DbObjectDetailDisplayFragment<T> instanceOf(S settings, T object) {
        List<ValueDisplayRule> displayRules = object.getValueDisplayRules(settings, true);
        return instanceOf(object, displayRules);
    }

    public static <T extends DbObject> DbObjectDetailDisplayFragment<T> instanceOf(T object, List<ValueDisplayRule> displayRules) {
        DbObjectDetailDisplayFragment<T> fragment = new DbObjectDetailDisplayFragment<>();
        fragment.setObject(object);
        fragment.setDisplayRules(displayRules);

        return fragment;
    }


    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    /**
     * The build must come first, because refresh walks the controls that the build creates.
     */
    private void rebuildAndRefresh() {
        buildDisplay();
        refresh();
    }

    /**
     * Re-reads values into existing controls without rebuilding them. viewListControl is only set
     * by buildDisplay, so this needs at least one onResume first.
     */
    public void refresh() {
        updateAllViews();
    }

    private void updateAllViews() {
        Collection<LabelValueControl> viewList = viewListControl.getViews();
        updateViewsFromObject(viewList);
    }

    private List<ValueDisplayRule> getDisplayRules() {
        if (displayRules == null)
            displayRules = getObject().getValueDisplayRules(getAppSettings(), getFieldSettingsName(), getIsReadOnly());
        return displayRules;
    }

    public void setDisplayRules(List<ValueDisplayRule> displayRules) {
        this.displayRules = displayRules;
    }

    public ValueDisplayRule getDisplayRule(String fieldId) {
        for (ValueDisplayRule rule : getDisplayRules()) {
            // Matching ignores case and returns the first hit. For example, "Name" finds a rule
            // with id "name"; no match gives null.
            if (rule.getId().equalsIgnoreCase(fieldId))
                return rule;
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        rebuildAndRefresh();
    }

    private FibreApplication getApplication() {
        return FibreApplication.getApplicationFromContext(getActivity());
    }

    private FibreSettings getAppSettings() {
        return getApplication().getSettings();
    }

    private void buildDisplay() {
        // A new list control is created on every resume, so lookups always see the controls from
        // the most recent build.
        viewListControl = new LabelValueListControl(getActivity(), scrollContainer);
        DbObjectHelper.buildDisplay(getActivity(), scrollContainer, viewListControl, getDisplayRules(), getIsReadOnly(), false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollContainer = (ScrollView) inflater.inflate(R.layout.fragment_dbobjectdetail_display, container, false);
        return scrollContainer;
    }

    private void updateViewsFromObject(Collection<LabelValueControl> viewList) {
        for (LabelValueControl view : viewListControl.getViews()) {
            updateViewFromObject(view);
        }
    }

    public LabelValueControl getLabelValueControl(String fieldId) {
        ValueDisplayRule thisRule = getDisplayRule(fieldId);
        if (thisRule == null)
            return null;
        // Null can come from either step: no rule for the id, or no control whose id matches the
        // rule.
        return getLabelValueControl(thisRule);
    }

    public LabelValueControl getLabelValueControl(ValueDisplayRule settings) {
        for (LabelValueControl view : viewListControl.getViews()) {
            if (view.getId().equalsIgnoreCase(settings.getId()))
                return view;
        }

        return null;
    }

    public void updateViewFromObject(LabelValueControl view) {
        // The rule may be null when no rule id matches the control id, and it is passed on to the
        // label update as is.
        ValueDisplayRule thisRule = getDisplayRule(view.getId());
        updateViewVisibility(view);
        updateViewLabel(view, thisRule);
        updateViewValue(view, thisRule);
    }

    private void updateViewValue(LabelValueControl view, ValueDisplayRule rule) {
        if (view.getViewType() == LabelValueControl.LabelValueDisplayParams.ViewTypeEnum.Image)
            view.setBitmap(getObject().getBitmap(getActivity(), view.getId()));
        else {
            Editable value = getObject().getEditableValue(getActivity(), view.getId(), getIsReadOnly());
            // TextUtils.isEmpty is true for both null and zero-length values, so either case shows
            // the blank editable.
            view.setValue(TextUtils.isEmpty(value) ? StringHelper.getBlankEditable() : value);
        }
    }

    private void updateViewLabel(LabelValueControl view, ValueDisplayRule rule) {
        view.setLabel(getObject().getLabel(rule));
    }

    private void updateViewVisibility(LabelValueControl view) {
        boolean hideView = getObject().getShouldFieldBeHidden(view.getId());
        int visibility = hideView ? View.GONE : View.VISIBLE;
        // Hiding the root layout collapses the label and value together.
        view.getRootLayout().setVisibility(visibility);
    }

    public List<FieldSetting> getFieldSettings() {
        if (fieldSettings == null)
            fieldSettings = UserSetting.getFieldSettingsBySettingName(getAppSettings(), getAppSettings().getCurrentSitename(), getAppSettings().getUsername(), getFieldSettingsName());
        return fieldSettings;
    }

    public String getFieldSettingsName() {
        return fieldSettingsName;
    }

    public boolean getIsReadOnly() {
        // Fixed at true, so every rule lookup, build and value fetch here uses read-only mode.
        return true;
    }
}
