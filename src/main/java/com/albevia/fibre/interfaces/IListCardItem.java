/*
 * Describes a list card's columns: a title column, extra columns, and per-position detail labels,
 * column names, hidden values and blank-hiding rules.
 */
package com.albevia.fibre.interfaces;

public interface IListCardItem {
    String getDetailHiddenValue(int position);
    String getDetailLabel(int position);
    String getDetailColumnName(int position);
    String getTitleColumnName();
    String[] getAdditionalColumnNames();
    boolean getDetailHiddenIfBlank(int position);
}
