/*
 * Column rules of the TextLookup action type, built by four constructors that differ only in
 * whether they also pass columnsToUse, a display format, or both.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;

/**
 * Defines business rules for a column which is display only and uses a text value from a lookup table.
 */
public class TextLookupColumnBusinessRule extends ColumnBusinessRule {

    /** CONSTANTS **/
    private static final long serialVersionUID = 5883923483642370241L;

    /** CONSTRUCTORS **/
    public TextLookupColumnBusinessRule(String dbColumnName, boolean required) {
        // Each constructor passes true for the parent's second and fourth arguments and forwards
        // only required, so callers cannot change those two flags.
        super(dbColumnName, true, required, true, ActionTypeEnum.TextLookup);
    }

    public TextLookupColumnBusinessRule(String dbColumnName, boolean required, DbColumnInfo.DisplayFormatEnum displayFormat) {
        super(dbColumnName, true, required, true, displayFormat, ActionTypeEnum.TextLookup);
    }
    
    public TextLookupColumnBusinessRule(String dbColumnName, boolean required, int columnsToUse) {
        super(dbColumnName, true, required, true, columnsToUse, ActionTypeEnum.TextLookup);
    }
    
    public TextLookupColumnBusinessRule(String dbColumnName, boolean required, int columnsToUse, DbColumnInfo.DisplayFormatEnum displayFormat) {
        super(dbColumnName, true, required, true, columnsToUse, displayFormat, ActionTypeEnum.TextLookup);
    }

}
