/*
 * Orders ColumnBusinessRule objects by ascending display order, e.g. 2 before 5.
 */
package com.albevia.fibre.classes;

import java.util.Comparator;

public class ColumnBusinessRuleDisplayOrderComparator implements Comparator<ColumnBusinessRule> {

    @Override
    public int compare(ColumnBusinessRule rule1, ColumnBusinessRule rule2) {

        // The identity test matches one shared Integer; equals then matches equal values held in
        // separate boxes.
        if(rule1.getDisplayOrder() == rule2.getDisplayOrder()
                || rule1.getDisplayOrder().equals(rule2.getDisplayOrder())) {
            return 0;
        } else if(rule1.getDisplayOrder() < rule2.getDisplayOrder()) {
            return -1;
        } else {
            return 1;
        }
    }

}
