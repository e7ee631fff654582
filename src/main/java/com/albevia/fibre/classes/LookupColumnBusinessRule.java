/*
 * A ColumnBusinessRule whose action type is fixed to Lookup. Each constructor forwards the column
 * name and enabled flag, passing true in the second and fourth argument positions. The overloads
 * add a row number, or an editable flag with a display format.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;

public class LookupColumnBusinessRule extends ColumnBusinessRule {

    private static final long serialVersionUID = -302432284059625000L;

    public LookupColumnBusinessRule(String columnName, boolean enabled) {

        super(columnName, true, enabled, true, ActionTypeEnum.Lookup);
    }

    public LookupColumnBusinessRule(String columnName, boolean enabled, int rowNumber) {

        super(columnName, true, enabled, true, rowNumber, ActionTypeEnum.Lookup);
    }

    public LookupColumnBusinessRule(String columnName, boolean enabled, boolean isEditable,
                                    DbColumnInfo.DisplayFormatEnum displayFormat) {

        super(columnName, true, enabled, true, isEditable, displayFormat, ActionTypeEnum.Lookup);
    }
}
