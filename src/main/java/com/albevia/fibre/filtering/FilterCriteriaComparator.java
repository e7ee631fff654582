/*
 * Compares filter criteria by DBName ignoring case, treating null as an empty string, and then by
 * Sequence, so criteria for one field end up adjacent and in sequence order.
 */
package com.albevia.fibre.filtering;

import com.albevia.fibre.dbobjects.FilterCriteria;

import java.util.Comparator;

/**
 * Orders criteria by DBName (case-insensitive), then Sequence, so criteria on the same field sit
 * together for the OR/bracket pass. A null DBName or Sequence sorts first.
 */
public class FilterCriteriaComparator implements Comparator<FilterCriteria> {

    @Override
    public int compare(FilterCriteria criteria1, FilterCriteria criteria2) {
        String name1 = criteria1.DBName == null ? "" : criteria1.DBName;
        String name2 = criteria2.DBName == null ? "" : criteria2.DBName;
        int result = name1.compareToIgnoreCase(name2);

        if (result == 0) {
            // A null Sequence becomes -1, so it sorts before Sequence 0 within the same DBName.
            int sequence1 = criteria1.Sequence == null ? -1 : criteria1.Sequence;
            int sequence2 = criteria2.Sequence == null ? -1 : criteria2.Sequence;
            result = Integer.compare(sequence1, sequence2);
        }

        return result;
    }
}
