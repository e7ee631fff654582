/*
 * Binds a list of label/value controls to a data object through display rules: subclasses supply
 * each field's value, label, hidden flag and the write that stores a new value, and this class
 * applies them to the controls. Refreshing one control looks up its rule by the control's id, then
 * sets visibility, label and value in that order. After an edit, handleValueChange asks the
 * subclass to store the raw value and passes the returned DataUpdate to handleDataUpdate, which
 * refreshes every control or only the controls for the changed columns.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.dbobjects.DataUpdate;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.fibre.mvc.LabelValueListControl;
import com.albevia.fibre.mvc.ValueDisplayRule;

import java.util.Collection;
import java.util.List;

/**
 * Subclasses implement the four abstract hooks below; the constructor needs the activity and
 * parent view because it builds the list control straight away.
 */
public abstract class ValueDisplayRuleHelper {
  private FragmentActivity activity;
  private LabelValueListControl viewListControl;
  private ViewGroup parentView;
  private List<ValueDisplayRule> displayRules;
  private boolean allowEdit;
  private boolean isReadOnly;
  private boolean isEditing;

  private LabelValueControl.OnOpenListener onOpenListener;
  private LabelValueControl.OnRefreshListener onRefreshListener;
  private LabelValueControl.OnLookupListener onLookupListener;
  private LabelValueControl.OnLongClickListener onLongClickListener;
  private LabelValueControl.OnClearListener onClearListener;
  private LabelValueControl.OnValueChangeListener onValueChangeListener;

  /**
   * Returns the current value for the field whose control id is tag; an empty or null result goes
   * through the placeholder rules in updateViewValue.
   */
  public abstract Editable getEditable(String tag);

  public abstract String getLabel(ValueDisplayRule valueDisplayRule);

  public abstract boolean shouldFieldBeHidden(String tag);

  /**
   * Stores the raw value for tag and reports which columns changed; handleValueChange passes the
   * result straight to handleDataUpdate, which reads it at once, so it must not be null.
   */
  public abstract DataUpdate updateValue(Context context, String tag, String value);

  public List<ValueDisplayRule> getDisplayRules() {
    return displayRules;
  }

  /**
   * Compares rule ids to the tag without regard to case and returns the first match, or null when
   * no rule has that id.
   */
  public ValueDisplayRule getDisplayRule(String tag) {
    List<ValueDisplayRule> valueDisplayRules = getDisplayRules();

    for (ValueDisplayRule valueDisplayRule : valueDisplayRules) {
      if (valueDisplayRule.getId().equalsIgnoreCase(tag))
        return valueDisplayRule;
    }

    return null;
  }

  public FragmentActivity getActivity() {
    return activity;
  }

  public LabelValueListControl getLabelValueListControl() {
    return viewListControl;
  }

  public ViewGroup getParentView() {
    return parentView;
  }

  private boolean getAllowEdit() {
    return allowEdit;
  }

  private boolean getIsReadOnly() {
    return isReadOnly;
  }

  private boolean getIsEditing() {
    return isEditing;
  }

  public LabelValueControl.OnOpenListener getOnOpenListener() {
    return onOpenListener;
  }

  public void setOnOpenListener(LabelValueControl.OnOpenListener onOpenListener) {
    this.onOpenListener = onOpenListener;
  }

  public LabelValueControl.OnRefreshListener getOnRefreshListener() {
    return onRefreshListener;
  }

  public void setOnRefreshListener(LabelValueControl.OnRefreshListener onRefreshListener) {
    this.onRefreshListener = onRefreshListener;
  }

  public LabelValueControl.OnLookupListener getOnLookupListener() {
    return onLookupListener;
  }

  public void setOnLookupListener(LabelValueControl.OnLookupListener onLookupListener) {
    this.onLookupListener = onLookupListener;
  }

  public LabelValueControl.OnLongClickListener getOnLongClickListener() {
    return onLongClickListener;
  }

  public void setOnLongClickListener(LabelValueControl.OnLongClickListener onLongClickListener) {
    this.onLongClickListener = onLongClickListener;
  }

  public LabelValueControl.OnClearListener getOnClearListener() {
    return onClearListener;
  }

  public void setOnClearListener(LabelValueControl.OnClearListener onClearListener) {
    this.onClearListener = onClearListener;
  }

  public LabelValueControl.OnValueChangeListener getOnValueChangeListener() {
    return onValueChangeListener;
  }

  public void setOnValueChangeListener(LabelValueControl.OnValueChangeListener onValueChangeListener) {
    this.onValueChangeListener = onValueChangeListener;
  }

  public void updateAllViews() {
    updateViewsFromObject(viewListControl.getViews());
  }

  public void updateViewsFromObject(Collection<LabelValueControl> views) {
    Collection<LabelValueControl> labelValueControls = viewListControl.getViews();
    for (LabelValueControl labelValueControl : labelValueControls) {
      updateViewFromObject(labelValueControl);
    }
  }

  /**
   * Columns that have no matching control are skipped, so a DataUpdate may list columns that have
   * no view here.
   */
  public void updateViewFromObject(String tag) {
    LabelValueControl labelValueControl = viewListControl.getView(tag);

    if (labelValueControl == null)
      return;

    updateViewFromObject(labelValueControl);
  }

  public void updateViewFromObject(LabelValueControl labelValueControl) {
    // Visibility is set before the label and the value; the rule found here, which is null when no
    // rule matches the id, is passed to both the label step and the value step.
    ValueDisplayRule valueDisplayRule = getDisplayRule(labelValueControl.getId());
    updateViewVisibility(labelValueControl);
    updateViewLabel(labelValueControl, valueDisplayRule);
    updateViewValue(labelValueControl, valueDisplayRule);
  }

  private void updateViewValue(LabelValueControl labelValueControl, ValueDisplayRule valueDisplayRule) {
    Editable value = getEditable(labelValueControl.getId());

    // TextUtils.isEmpty treats null and zero-length values alike, so both reach the placeholder
    // rules.
    if (TextUtils.isEmpty(value)) {
      if (getAllowEdit()) {
        // With edit rights, only fields the user cannot type into, other than check boxes, get the
        // blank placeholder; fields open to entry and check boxes keep their empty value. Example:
        // an empty check-box field with user entry turned off stays empty.
        if (!valueDisplayRule.getIsUserEntryAllowed() && valueDisplayRule.getUserEntryType() != ValueDisplayRule.UserEntryTypeEnum.CheckBox)
          value = StringHelper.getBlankEditable();
      } else {
        // Without edit rights an empty value is always shown as the blank placeholder
        value = StringHelper.getBlankEditable();
      }
    }

    labelValueControl.setValue(value);
  }

  private void updateViewLabel(LabelValueControl labelValueControl, ValueDisplayRule valueDisplayRule) {
    String label = getLabel(valueDisplayRule);
    labelValueControl.setLabel(label);
  }

  private void updateViewVisibility(LabelValueControl labelValueControl) {
    String tag = labelValueControl.getId();
    boolean hidden = shouldFieldBeHidden(tag);

    // GONE removes the whole row, not just the value, so the hidden field takes no space in the
    // layout.
    labelValueControl.getRootLayout().setVisibility(hidden ? View.GONE : View.VISIBLE);
  }

  public void handleDataUpdate(DataUpdate dataUpdate) {
    // A full update refreshes all controls; otherwise only the listed columns are refreshed, and a
    // null or empty list changes nothing.
    if (dataUpdate.getAllUpdated()) {
      updateAllViews();
    } else {
      List<String> updatedColumns = dataUpdate.getUpdatedColumns();

      if (updatedColumns == null || updatedColumns.size() == 0)
        return;

      for (String updatedColumn : updatedColumns) {
        updateViewFromObject(updatedColumn);
      }
    }
  }

  /**
   * The control's id serves as the column tag for both the write and the refresh.
   */
  public void handleValueChange(Context context, LabelValueControl labelValueControl, String rawValue) {
    DataUpdate dataUpdate = updateValue(context, labelValueControl.getId(), rawValue);
    handleDataUpdate(dataUpdate);
  }

  public ValueDisplayRuleHelper(FragmentActivity activity, ViewGroup parentView, List<ValueDisplayRule> displayRules, boolean allowEdit, boolean isReadOnly, boolean isEditing) {
    this.activity = activity;
    this.parentView = parentView;
    // Each helper builds its own list control over parentView, and every later lookup by tag goes
    // through it.
    this.viewListControl = new LabelValueListControl(activity, parentView);
    this.displayRules = displayRules;
    this.allowEdit = allowEdit;
    this.isReadOnly = isReadOnly;
    this.isEditing = isEditing;
  }

  public ValueDisplayRuleHelper(FragmentActivity activity, ViewGroup parentView, List<ValueDisplayRule> displayRules, boolean allowEdit, boolean isReadOnly, boolean isEditing,
                                LabelValueControl.OnOpenListener onOpenListener,
                                LabelValueControl.OnRefreshListener onRefreshListener,
                                LabelValueControl.OnLookupListener onLookupListener,
                                LabelValueControl.OnLongClickListener onLongClickListener,
                                LabelValueControl.OnClearListener onClearListener,
                                LabelValueControl.OnValueChangeListener onValueChangeListener) {
    // Chains to the base constructor so the list control exists before the six listeners are
    // stored.
    this(activity, parentView, displayRules, allowEdit, isReadOnly, isEditing);

    this.onOpenListener = onOpenListener;
    this.onRefreshListener = onRefreshListener;
    this.onLookupListener = onLookupListener;
    this.onLongClickListener = onLongClickListener;
    this.onClearListener = onClearListener;
    this.onValueChangeListener = onValueChangeListener;
  }
}
