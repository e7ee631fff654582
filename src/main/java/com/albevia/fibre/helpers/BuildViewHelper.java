/*
 * Builds a form of UIColumn widgets from the column metadata of a local table. build walks the
 * table's column rows through a FibreColumn cursor. It drops columns the FieldSettingHelper marks
 * invisible and hidden system columns, applies any ColumnBusinessRule whose name matches
 * case-insensitively, creates a UIColumn subtype for each control type, and sorts the result by
 * display order. buildView then replaces the parent's children with those widgets, stacking them
 * vertically when the parent is a RelativeLayout. buildColumns instead returns the widgets keyed
 * by newly created FieldSetting2 entries and leaves the views alone.
 */
package com.albevia.fibre.helpers;

import android.database.Cursor;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FieldSetting2;
import com.albevia.fibre.columns.ChainageUIColumn;
import com.albevia.fibre.columns.CheckBoxUIColumn;
import com.albevia.fibre.columns.ColumnDisplayOrderComparator;
import com.albevia.fibre.columns.DateTimeUIColumn;
import com.albevia.fibre.columns.DateUIColumn;
import com.albevia.fibre.columns.DoubleLookupUIColumn;
import com.albevia.fibre.columns.DoubleUIColumn;
import com.albevia.fibre.columns.EditButtonUIColumn;
import com.albevia.fibre.columns.IntegerLookupUIColumn;
import com.albevia.fibre.columns.IntegerUIColumn;
import com.albevia.fibre.columns.LatLngUIColumn;
import com.albevia.fibre.columns.LookupUIColumn;
import com.albevia.fibre.columns.TextLookupUIColumn;
import com.albevia.fibre.columns.TextUIColumn;
import com.albevia.fibre.columns.TimeUIColumn;
import com.albevia.fibre.columns.UIColumn;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;
import com.albevia.fibre.tasks.parameters.BuildViewParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class BuildViewHelper {

    /**
     * Not final because a null value passed to the constructor is replaced lazily in
     * getFieldSettingsHelper.
     */
    private FieldSettingHelper fieldSettingsHelper;
    private final ViewGroup parentView;
    private final Fragment fragment;

    public BuildViewHelper(Fragment fragment, ViewGroup parentView, FieldSettingHelper fieldSettingsHelper) {
        this.fragment = fragment;
        this.parentView = parentView;
        this.fieldSettingsHelper = fieldSettingsHelper;
    }

    /**
     * The filter is set only for a positive length; null, zero or negative leave the view's
     * filters as they were. setFilters replaces the whole filter array, so any other filters
     * already on the view are dropped.
     */
    public static void setMaxLength(TextView textView, Integer maxLength) {
        if (textView != null) {
            if ((maxLength != null) && (maxLength > 0)) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                textView.setFilters(filterArray);
            }
        }
    }

    /**
     * Appends one column below the parent's current last child. The root layout's params are cast
     * to RelativeLayout.LayoutParams before the parent type is checked, so that cast applies to
     * both branches.
     */
    public static void addViewToParent(ViewGroup parentView, UIColumn uiColumn) {

        boolean parentIsRelativeLayout = parentView instanceof RelativeLayout;

        View view = uiColumn.getRootLayout();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if (parentIsRelativeLayout) {
            int childCount = parentView.getChildCount();
            // When the parent has no children yet, no positioning rule is added and the view keeps
            // its existing params.
            if (childCount > 0) {
                View lastChild = parentView.getChildAt(childCount - 1);
                if (lastChild != null)
                    layoutParams.addRule(RelativeLayout.BELOW, lastChild.getId());
                else
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            view.setLayoutParams(layoutParams);
            parentView.addView(view, layoutParams);
        } else {
            parentView.addView(view);
        }
    }

    /**
     * Returns null if the table does not exist locally, in which case nothing is laid out.
     */
    public ArrayList<UIColumn> buildView(BuildViewParameters buildViewParameters) {

        ArrayList<UIColumn> uiColumns = build(buildViewParameters);

        // addViewsToParent clears the parent first, so a previous form is replaced rather than
        // extended; on null the parent is left untouched.
        if (uiColumns != null)
            addViewsToParent(uiColumns);

        return uiColumns;
    }

    /**
     * Builds the same columns as buildView but attaches nothing to the parent. A missing table
     * gives an empty map rather than null. The LinkedHashMap keeps the sorted display order, and
     * each key is a Standard, visible FieldSetting2 carrying the column's id, label and required
     * flag.
     */
    public LinkedHashMap<FieldSetting2, UIColumn> buildColumns(BuildViewParameters buildViewParameters) {

        ArrayList<UIColumn> uiColumns = build(buildViewParameters);

        LinkedHashMap<FieldSetting2, UIColumn> fieldSettingUIColumnMap = new LinkedHashMap<>();

        if (uiColumns == null)
            return fieldSettingUIColumnMap;

        for (UIColumn uiColumn : uiColumns) {
            FieldSetting2 fieldSetting = new FieldSetting2(FieldSetting2.FieldTypeEnum.Standard, uiColumn.getId(), uiColumn.getLabel(), true, uiColumn.getIsRequired());
            fieldSettingUIColumnMap.put(fieldSetting, uiColumn);
        }

        return fieldSettingUIColumnMap;
    }

    /**
     * Lays out the columns top to bottom: the first non-null column is pinned to the parent's top,
     * and each later one is placed BELOW the previous one by view id. For columns A, B and C, B
     * sits below A and C below B. Null entries are skipped and do not become the anchor.
     */
    protected void addViewsToParent(ArrayList<UIColumn> uiColumns) {
        View lastView = null;

        // Clearing first keeps the BELOW chain from referring to views of an earlier build.
        parentView.removeAllViews();

        boolean parentIsRelativeLayout = parentView instanceof RelativeLayout;

        for (UIColumn uiColumn : uiColumns) {

            if (uiColumn != null) {

                View view = uiColumn.getRootLayout();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                if (parentIsRelativeLayout) {
                    if (lastView != null)
                        layoutParams.addRule(RelativeLayout.BELOW, lastView.getId());
                    else
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                    view.setLayoutParams(layoutParams);
                    parentView.addView(view, layoutParams);
                } else {
                    parentView.addView(view);
                }
                lastView = view;
            }
        }
    }

    /**
     * Returns null only when the table is absent, which lets callers tell that case from a table
     * with no showable columns (an empty list).
     */
    protected ArrayList<UIColumn> build(BuildViewParameters buildViewParameters) {

        ArrayList<UIColumn> uiColumns = new ArrayList<>();

        if (!DbObject.tableExistsLocally(buildViewParameters.database, buildViewParameters.tableName))
            return null;

        ArrayList<String> hiddenColumns = getHiddenColumnNames();

        // A null cursor yields an empty, sorted list.
        Cursor cursor = FibreColumn.getCursorByTableName(buildViewParameters.database, buildViewParameters.tableName);

        if (cursor != null) {

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                FibreColumn fibreColumn = new FibreColumn(cursor);

                UIColumn uiColumn;

                if (showColumn(hiddenColumns, fibreColumn)) {
                    ColumnBusinessRule columnBusinessRule = getBusinessRule(buildViewParameters.businessRules, fibreColumn);

                    // With hideIfNoBusinessRule set, columns without a rule are dropped; a rule
                    // with isVisible false always drops its column. So: no rule and flag off gives
                    // shown, no rule and flag on gives hidden, a visible rule gives shown, and an
                    // invisible rule gives hidden.
                    if (!buildViewParameters.hideIfNoBusinessRule || columnBusinessRule != null) {
                        if ((columnBusinessRule == null) || columnBusinessRule.getIsVisible()) {
                            uiColumn = buildUIColumn(fibreColumn, columnBusinessRule, buildViewParameters.valueChangedListener, buildViewParameters.actionRequestListener, buildViewParameters.isReadOnly, buildViewParameters.isViewableOnly, buildViewParameters.makeSelfLookupsByDefault);

                            if (uiColumn != null)
                                uiColumns.add(uiColumn);
                        }
                    }
                }

                cursor.moveToNext();

            }

            cursor.close();

        }

        // Sorting happens after every column is built because buildUIColumn sets each display
        // order, including rule overrides.
        Collections.sort(uiColumns, new ColumnDisplayOrderComparator());
        return uiColumns;
    }

    private ArrayList<String> getHiddenColumnNames() {
        return UIColumn.getHiddenSystemColumnNames();
    }

    /**
     * Checks FieldSettingHelper visibility first, then compares ColumnName against each hidden
     * system name ignoring case, so "ID" matches "id".
     */
    private boolean showColumn(ArrayList<String> hiddenColumns, FibreColumn fibreColumn) {

        boolean showColumn = getIsColumnVisible(fibreColumn);

        if (!showColumn)
            return false;

        String columnName = fibreColumn.ColumnName;

        for (String hiddenColumn : hiddenColumns) {
            if (hiddenColumn.equalsIgnoreCase(columnName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Without a rule a column is optional, editable, has no display format and shows its clear
     * control. isViewableOnly is applied after the rule, so it forces editing off even when the
     * rule allows it.
     */
    private UIColumn buildUIColumn(FibreColumn fibreColumn, ColumnBusinessRule columnBusinessRule, UIColumnValueChangedListener valueChangedListener, UIColumnActionRequestListener actionRequestListener, boolean isReadOnly, boolean isViewableOnly, boolean makeSelfLookupsByDefault) {

        boolean isRequired = false;
        boolean isEditable = true;
        DbColumnInfo.DisplayFormatEnum displayFormat = DbColumnInfo.DisplayFormatEnum.None;
        boolean hideClear = false;

        if (columnBusinessRule != null) {
            isRequired = columnBusinessRule.getIsRequired();
            isEditable = columnBusinessRule.getIsEditable();
            displayFormat = columnBusinessRule.getDisplayFormat();
            hideClear = columnBusinessRule.getHideClear();
        }

        if (isViewableOnly)
            isEditable = false;

        UIColumn uiColumn = null;

        // The rule is passed in, so it can change which control type a column gets. A control type
        // not listed below leaves uiColumn null, and build then skips the column.
        switch (fibreColumn.getControlType(columnBusinessRule)) {
            case Text:

                // makeSelfLookupsByDefault turns Text, Integer and Decimal columns into their
                // lookup variants. Of those, only the Decimal lookup receives displayFormat in its
                // constructor.
                if (makeSelfLookupsByDefault)
                    uiColumn = new TextLookupUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                else
                    uiColumn = new TextUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case TextLookup:
                uiColumn = new TextLookupUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Integer:

                if (makeSelfLookupsByDefault)
                    uiColumn = new IntegerLookupUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                else
                    uiColumn = new IntegerUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Decimal:

                if (makeSelfLookupsByDefault)
                    uiColumn = new DoubleLookupUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, displayFormat, valueChangedListener, actionRequestListener);
                else
                    uiColumn = new DoubleUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Boolean:
                // The checkbox constructor has no read-only flag, so read-only is folded into
                // editable here.
                isEditable = isEditable && !isReadOnly;
                uiColumn = new CheckBoxUIColumn(fragment, fibreColumn, isRequired, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Date:
                uiColumn = new DateUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Time:
                uiColumn = new TimeUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case DateTime:
                uiColumn = new DateTimeUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Lookup:
                uiColumn = new LookupUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, hideClear, valueChangedListener, actionRequestListener);
                break;
            case LatLng:
                // A non-empty rule label builds the control from the column's SafeColumnName and
                // that label; otherwise the constructor without column metadata is used.
                if ((columnBusinessRule != null) && !TextUtils.isEmpty(columnBusinessRule.getLabel()))
                    uiColumn = new LatLngUIColumn(fragment, fibreColumn.SafeColumnName, columnBusinessRule.getLabel(), isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                else
                    uiColumn = new LatLngUIColumn(fragment, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
            case Edit:
                // The edit button gets only the action-request listener, not the value-changed
                // one.
                uiColumn = new EditButtonUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, actionRequestListener);
                break;
            case Chainage:
                uiColumn = new ChainageUIColumn(fragment, fibreColumn, isRequired, isReadOnly, isEditable, valueChangedListener, actionRequestListener);
                break;
        }

        if (uiColumn != null) {
            if (columnBusinessRule != null) {

                // A rule with no display order keeps the column's own ColumnOrder.
                if (columnBusinessRule.getDisplayOrder() != null) {
                    // Set Display Order before obtaining Column Display Order
                    fibreColumn.ColumnOrder = columnBusinessRule.getDisplayOrder();
                }

                // setHideIfBlank is called only when a rule exists; without one the column keeps
                // whatever its constructor set.
                uiColumn.setHideIfBlank(columnBusinessRule.getHideIfBlank());
            }

            uiColumn.setDisplayOrder(getDisplayOrder(fibreColumn));

            // The rule label is applied after construction; an empty rule label keeps the column's
            // own label.
            if ((columnBusinessRule != null) && !TextUtils.isEmpty(columnBusinessRule.getLabel()))
                uiColumn.setLabel(columnBusinessRule.getLabel());

            // Every built column gets the display format, which is None when there is no rule.
            uiColumn.setDisplayFormat(displayFormat);
        }

        return uiColumn;
    }

    /**
     * Matches on SafeColumnName ignoring case and returns the first matching rule, so with
     * duplicate names the earlier rule wins. A null or empty list returns null straight away.
     */
    private ColumnBusinessRule getBusinessRule(List<ColumnBusinessRule> columnBusinessRules, FibreColumn fibreColumn) {

        if (columnBusinessRules == null) {
            return null;
        }
        if (columnBusinessRules.size() == 0) {
            return null;
        }

        for (ColumnBusinessRule columnBusinessRule : columnBusinessRules) {
            if (columnBusinessRule.getColumnName().equalsIgnoreCase(fibreColumn.SafeColumnName)) {
                return columnBusinessRule;
            }
        }

        return null;
    }

    /**
     * Creates a default FieldSettingHelper when none was supplied and reuses it on later calls.
     */
    private FieldSettingHelper getFieldSettingsHelper() {
        if (fieldSettingsHelper == null)
            fieldSettingsHelper = new FieldSettingHelper();

        return fieldSettingsHelper;
    }

    /**
     * Protected so subclasses can replace the visibility decision.
     */
    protected boolean getIsColumnVisible(FibreColumn fibreColumn) {
        return getFieldSettingsHelper().getIsColumnVisible(fibreColumn);
    }

    /**
     * The helper's display order is narrowed to int by the cast.
     */
    protected int getDisplayOrder(FibreColumn fibreColumn) {
        return (int) getFieldSettingsHelper().getDisplayOrder(fibreColumn);
    }

}
