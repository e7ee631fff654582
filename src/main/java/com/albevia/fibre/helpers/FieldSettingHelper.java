/*
 * Resolves the visibility and display order of system fields and data columns, letting a list of
 * FieldSetting entries override each item's own default. A lookup matches FieldSetting.fieldName
 * against the field id or the column's SafeColumnName, ignoring case, and the first match wins.
 * With no list set, every default applies. Latitude columns are looked up under the combined
 * LatLng names used by the settings.
 */
package com.albevia.fibre.helpers;

import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.fields.SystemField;

import java.util.List;

public class FieldSettingHelper {
    /**
     * May be null until set; every lookup treats null as having no overrides.
     */
    private List<FieldSetting> fieldSettings;

    public FieldSettingHelper(){}

    public FieldSettingHelper(List<FieldSetting> fieldSettings) {
        setFieldSettings(fieldSettings);
    }

    public void setFieldSettings(List<FieldSetting> fieldSettings) {
        this.fieldSettings = fieldSettings;
    }

    public boolean getIsFieldVisible(SystemField field){
        boolean defaultVisibility = field.visible;
        FieldSetting fieldSetting = getFieldSetting(field);
        if (fieldSetting != null){
            return fieldSetting.isVisible;
        }

        return defaultVisibility;
    }

    /**
     * Works on a copy so the caller's column keeps its names; Latitude maps to LatLng and
     * toLatitude maps to ToLatLng.
     */
    private FibreColumn updateColumn(FibreColumn column){
        FibreColumn copy = new FibreColumn();
        DbObject.copyFieldValues(column, copy);

        if (copy.SafeColumnName.equalsIgnoreCase("Latitude")){
            copy.SafeColumnName = "LatLng";
            copy.ColumnName = "Latitude / Longitude";
        } else if (copy.SafeColumnName.equalsIgnoreCase("toLatitude")){
            copy.SafeColumnName = "ToLatLng";
            copy.ColumnName = "To Latitude / Longitude";
        }

        return copy;
    }
    /**
     * A column with no setting is visible; for example, a Latitude column is shown or hidden by
     * the setting named LatLng.
     */
    public boolean getIsColumnVisible(FibreColumn column){
        if (column.SafeColumnName.equalsIgnoreCase("Latitude")
                || column.SafeColumnName.equalsIgnoreCase("toLatitude")){
            column = updateColumn(column);
        }

        FieldSetting fieldSetting = getFieldSetting(column);
        if (fieldSetting != null){
            return fieldSetting.isVisible;
        }

        return true;
    }

    /**
     * A matching setting's displayIndex replaces the field's defaultOrder.
     */
    public double getDisplayOrder(SystemField field){
        double defaultDisplayIndex = field.defaultOrder;
        FieldSetting fieldSetting = getFieldSetting(field);
        if (fieldSetting != null){
            return fieldSetting.displayIndex;
        }

        return defaultDisplayIndex;
    }

    public double getDisplayOrder(FibreColumn column){
        double defaultDisplayIndex = column.ColumnOrder;

        FieldSetting fieldSetting;
        // LatLng-type columns take their order from a setting named Latitude, looked up through a
        // throwaway column that carries only that name.
        if (column.getControlType() == FibreColumn.ControlTypeEnum.LatLng){
            FibreColumn dummyColumn = new FibreColumn();
            dummyColumn.SafeColumnName = "Latitude";

            fieldSetting = getFieldSetting(dummyColumn);
        } else {
            fieldSetting = getFieldSetting(column);
        }

        if (fieldSetting != null){
            return fieldSetting.displayIndex;
        }

        return defaultDisplayIndex;
    }

    public FieldSetting getFieldSetting(SystemField field){
        if (fieldSettings == null){
            return null;
        }

        for (FieldSetting fieldSetting : fieldSettings){
            if (fieldSetting.fieldName.equalsIgnoreCase(field.id)){
                return fieldSetting;
            }
        }

        return null;
    }

    public FieldSetting getFieldSetting(FibreColumn column){
        if (fieldSettings == null){
            return null;
        }

        for (FieldSetting fieldSetting : fieldSettings){
            if (fieldSetting.fieldName.equalsIgnoreCase(column.SafeColumnName)){
                return fieldSetting;
            }
        }

        return null;
    }
}
