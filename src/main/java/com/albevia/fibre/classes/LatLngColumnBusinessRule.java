/*
 * A column rule for coordinates: every constructor passes ActionTypeEnum.LatLng to
 * ColumnBusinessRule and sets the LatLng lookup type. The first uses a fixed label, the second
 * passes a precision, and the third takes separate latitude and longitude column names with a
 * caller-given label and visibility.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.mvc.ValueDisplayRule;

public class LatLngColumnBusinessRule extends ColumnBusinessRule {

    public static final String LAT_LNG = "LatLng";
    private static final long serialVersionUID = -2196517366436848973L;
    /**
     * Set only by the constructor that takes both column names; null otherwise.
     */
    public String lngColumnName;

    public LatLngColumnBusinessRule(String columnName, boolean isRequired) {
        super(columnName, "Latitude / Longitude", true, isRequired, true, ActionTypeEnum.LatLng);
        setLookupType(ValueDisplayRule.LookupTypeEnum.LatLng);
    }

    public LatLngColumnBusinessRule(String columnName, boolean isRequired, int precision) {
        super(columnName, true, isRequired, true, precision, ActionTypeEnum.LatLng);
        setLookupType(ValueDisplayRule.LookupTypeEnum.LatLng);
    }

    public LatLngColumnBusinessRule(String latColumnName, String lngColumnName, String displayLabel, boolean isVisible, boolean isRequired) {
        super(latColumnName, displayLabel, isVisible, isRequired, true, ActionTypeEnum.LatLng);
        setLookupType(ValueDisplayRule.LookupTypeEnum.LatLng);
        this.lngColumnName = lngColumnName;
    }
}
