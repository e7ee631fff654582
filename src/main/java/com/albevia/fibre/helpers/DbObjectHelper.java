/*
 * Connects database objects to a label/value list UI. showObjectDialog opens a
 * DbObjectDialogFragment for one object, and objects implementing DialogCustomFunctionsInterface
 * supply their own custom-function buttons and handling. buildDisplay turns a list of
 * ValueDisplayRule entries into rows of a LabelValueListControl inside a ScrollView, choosing each
 * row's kind from the rule and the view and edit flags. The update methods then fill those rows
 * from an object: each control is matched back to its rule by id, then its visibility, label and
 * value are set in that order. The update methods walk the controls held by the list, so they only
 * have rows to fill once buildDisplay has added them.
 */
package com.albevia.fibre.helpers;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.fragments.DbObjectDialogFragment;
import com.albevia.fibre.listeners.CustomFunctionListener;
import com.albevia.fibre.listeners.DialogCustomFunctionsInterface;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.fibre.mvc.LabelValueListControl;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

public class DbObjectHelper {

    /**
     * Overload with custom functions off and no icons, names or listener; an object implementing
     * DialogCustomFunctionsInterface still gets its own, because the full overload replaces these
     * arguments.
     */
    public static <T extends DbObject, S extends FibreSettings> void showObjectDialog(FragmentActivity activity, S settings, T object, LatLng currentLatLng, boolean allowOpenRequest, ObjectCallback<T> openRequestCallback, boolean allowObjectDelete, ObjectCallback<T> objectDeletedCallback, boolean enabled) {
        showObjectDialog(activity, settings, object, currentLatLng, allowOpenRequest, openRequestCallback, allowObjectDelete, objectDeletedCallback, enabled, false, null, null, null);
    }

    public static <T extends DbObject, S extends FibreSettings> void showObjectDialog(FragmentActivity activity, S settings, T object, LatLng currentLatLng
            , boolean allowOpenRequest, ObjectCallback<T> openRequestCallback, boolean allowObjectDelete, ObjectCallback<T> objectDeletedCallback
            , boolean enabled
            , boolean allowCustomFunctions, int[] resIconIds, String[] desc, CustomFunctionListener listener) {

        // For objects implementing DialogCustomFunctionsInterface, the caller's
        // allowCustomFunctions, icons, names and listener are all discarded and taken from the
        // object for the given settings.
        if (object instanceof DialogCustomFunctionsInterface) {
            DialogCustomFunctionsInterface customFunctionsInterface = (DialogCustomFunctionsInterface) object;
            allowCustomFunctions = customFunctionsInterface.getAllowCustomFunctions(settings);
            resIconIds = customFunctionsInterface.getCustomFunctionIconResourceIds(settings);
            desc = customFunctionsInterface.getCustomFunctionNames(settings);

            // The wrapper ignores its dbObject argument and routes the tag to the object captured
            // here, together with the activity and the location passed when the dialog was opened.
            listener = new CustomFunctionListener() {

                @Override
                public void listen(String tag, DbObject dbObject) {
                    customFunctionsInterface.handleCustomFunction(settings, activity, tag, currentLatLng);
                }
            };
        }

        // Callbacks and the delete flag are set after creation but before show, so the dialog has
        // them when it first displays.
        DbObjectDialogFragment dialogFragment = DbObjectDialogFragment.instanceOf(settings, object, allowCustomFunctions, resIconIds, desc, enabled);
        dialogFragment.setCustomFunctionListener(listener);
        dialogFragment.setOpenRequestCallback(openRequestCallback);
        dialogFragment.setObjectDeletedCallback(objectDeletedCallback);
        dialogFragment.setAllowDelete(allowObjectDelete);
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }


    /**
     * Empties the scroll view and re-attaches the list's root layout as its only child before
     * adding rows; the list itself is not cleared here, and rows are appended in rule order.
     */
    public static void buildDisplay(Activity activity, ScrollView scrollView, LabelValueListControl list, List<ValueDisplayRule> displayRules, boolean viewOnly, boolean allowEdit, boolean enabled) {
        scrollView.removeAllViews();
        LinearLayout rootLayout = list.getRootLayout();
        scrollView.addView(rootLayout, 0, rootLayout.getLayoutParams());

        // With no rules the root layout is still attached, but no rows are added and setIsEnabled
        // is skipped.
        if (displayRules == null || displayRules.size() == 0) {
            return;
        }

        // Typing is allowed only when not view-only and editing is allowed: viewOnly=false with
        // allowEdit=true gives true, and viewOnly=true always gives false.
        boolean allowUserEntry = (viewOnly == false && allowEdit) ? true : false;

        for (ValueDisplayRule displayRule : displayRules) {
            if (displayRule != null && displayRule.getIsVisible()) {
                String fieldName = displayRule.getId();

                String label = displayRule.getLabel();
                boolean required = displayRule.getIsRequired();
                // Lookup, clear and GPS refresh depend on allowEdit alone, entry also needs
                // viewOnly to be false, and opening requests depends only on the rule.
                boolean allowLookup = (allowEdit == false) ? false : displayRule.getIsLookupAllowed();
                boolean allowClear = (allowEdit == false) ? false : displayRule.getIsClearAllowed();
                boolean allowEntry = (allowUserEntry == false) ? false : displayRule.getIsUserEntryAllowed();
                boolean allowGetGPS = allowEdit ? displayRule.getIsRefreshAllowed() : false;
                boolean allowOpenRequests = displayRule.getIsOpenAllowed();

                // The order of checks decides the row kind: a header wins over everything, then
                // CheckBox and Image rows are added even when editing is off, and only the other
                // types reach the entry, lookup and display branches.
                if (displayRule.isHeader()) {
                    list.addHeaderView(fieldName, label);
                } else if (displayRule.getUserEntryType() == ValueDisplayRule.UserEntryTypeEnum.CheckBox) {
                    list.addBooleanEntryView(fieldName, label, null, required);
                } else if (displayRule.getUserEntryType() == ValueDisplayRule.UserEntryTypeEnum.Image) {
                    list.addBitmapEntryView(fieldName, label, null, required, allowOpenRequests, allowClear);
                } else if (allowEntry){
                    if (allowLookup) {
                        // With lookup, any type other than Integer or Decimal, Text included, gets
                        // a text lookup row.
                        switch (displayRule.getUserEntryType()) {
                            default:
                                list.addTextEntryAndLookupView(fieldName, label, null, required);
                                break;
                            case Integer:
                                list.addIntegerEntryAndLookupView(fieldName, label, null, required);
                                break;
                            case Decimal:
                                list.addDecimalEntryAndLookupView(fieldName, label, null, required);
                                break;
                        }
                    } else {
                        // Without lookup only Text, Integer and Decimal get an entry row; any
                        // other type hits default and adds no row for that rule.
                        switch (displayRule.getUserEntryType()) {
                            case Text:
                                list.addTextEntryView(fieldName, label, null, allowGetGPS, allowClear, required);
                                break;
                            case Integer:
                                list.addIntegerEntryView(fieldName, label, null, allowGetGPS, allowClear, required);
                                break;
                            case Decimal:
                                list.addDecimalEntryView(fieldName, label, null, allowGetGPS, allowClear, required);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (allowLookup) {
                    list.addLookupView(fieldName, label, null, required);
                } else {
                    list.addDisplayView(fieldName, label, null, allowGetGPS, allowClear, allowOpenRequests, required);
                }
            }
        }

        // The enabled state is applied once, after all rows exist, so it covers every row.
        list.setIsEnabled(enabled);
    }

    public static <T extends DbObject> void updateAllViews(Context context, T object, LabelValueListControl list, List<ValueDisplayRule> displayRules, boolean readOnly) {
        updateViewsFromObject(context, object, list.getViews(), displayRules, readOnly);
    }

    public static <T extends DbObject> void updateViewsFromObject(Context context, T object, Collection<LabelValueControl> labelValueControls, List<ValueDisplayRule> displayRules, boolean readOnly) {
        for (LabelValueControl labelValue : labelValueControls) {
            updateViewFromObject(context, object, labelValue, displayRules, readOnly);
        }
    }

    /**
     * The rule is found by the control's id and may be null; visibility comes from the object
     * alone, then the label and the value are set using the rule.
     */
    public static <T extends DbObject> void updateViewFromObject(Context context, T object, LabelValueControl labelValue, List<ValueDisplayRule> displayRules, boolean readOnly) {
        ValueDisplayRule displayRule = getDisplayRule(displayRules, labelValue.getId());
        updateViewVisibility(object, labelValue);
        updateViewLabel(object, labelValue, displayRule);
        updateViewValue(context, object, labelValue, displayRule, readOnly);
    }

    /**
     * Linear, case-insensitive search on id: with duplicates the first matching rule wins, and
     * null is returned when none matches.
     */
    public static ValueDisplayRule getDisplayRule(List<ValueDisplayRule> displayRules, String id) {
        for (ValueDisplayRule displayRule : displayRules) {
            if (displayRule.getId().equalsIgnoreCase(id)) {
                return displayRule;
            }
        }

        return null;
    }

    public static <T extends DbObject> void updateViewValue(Context context, T object, LabelValueControl labelValue, ValueDisplayRule displayRule, boolean readOnly) {
        // Image controls take a bitmap from the object; every other view type takes an Editable
        // fetched by the control's id, requesting an editable form when not read-only.
        if (labelValue.getViewType() == LabelValueControl.LabelValueDisplayParams.ViewTypeEnum.Image) {
            labelValue.setBitmap(object.getBitmap(context, labelValue.getId()));
        } else {
            Editable editable = object.getEditableValue(context, labelValue.getId(), !readOnly);

            // An empty value becomes a blank Editable whenever editing; in read-only mode this
            // happens only for rules that disallow entry and are not checkboxes, and otherwise the
            // empty value is passed through as returned.
            if (TextUtils.isEmpty(editable)) {
                if (readOnly == false) {
                    editable = StringHelper.getBlankEditable();
                } else if (displayRule.getIsUserEntryAllowed() == false && displayRule.getUserEntryType() != ValueDisplayRule.UserEntryTypeEnum.CheckBox) {
                    editable = StringHelper.getBlankEditable();
                }
            }

            labelValue.setValue(editable);
        }

    }

    public static <T extends DbObject> void updateViewLabel(T object, LabelValueControl labelValue, ValueDisplayRule displayRule) {
        labelValue.setLabel(object.getLabel(displayRule));
    }

    public static <T extends DbObject> void updateViewVisibility(T object, LabelValueControl labelValue) {
        // Hidden fields use GONE, so they take no space in the layout instead of leaving a gap.
        labelValue.getRootLayout().setVisibility(object.getShouldFieldBeHidden(labelValue.getId()) == true ? View.GONE : View.VISIBLE);
    }
}
