/*
 * A column rule built from just a column name, passing false for three boolean arguments and
 * ActionTypeEnum.None.
 */
package com.albevia.fibre.classes;

public class HiddenColumnBusinessRule extends ColumnBusinessRule{

    private static final long serialVersionUID = 3770592406209198669L;

    public HiddenColumnBusinessRule(String columnName) {
        super(columnName, false, false, false, ActionTypeEnum.None);
    }
}
