/*
 * Sorts UIColumns by their Integer display order, ascending, and places every column whose order
 * is null after all the ordered ones.
 */
package com.albevia.fibre.columns;

import java.util.Comparator;

/**
 * Orders columns by ascending display order; columns without one go last.
 */
public class ColumnDisplayOrderComparator implements Comparator<UIColumn> {

    @Override
    public int compare(UIColumn column1, UIColumn column2) {
        Integer order1 = column1.getDisplayOrder();
        Integer order2 = column2.getDisplayOrder();

        if (order1 == null || order2 == null) {
            // Each null side counts as 1, so null against 3 gives 1 - 0 = 1 and the null column
            // goes after, while two nulls give 0 and stay equal.
            return (order1 == null ? 1 : 0) - (order2 == null ? 1 : 0);
        }

        return order1.compareTo(order2);
    }
}
