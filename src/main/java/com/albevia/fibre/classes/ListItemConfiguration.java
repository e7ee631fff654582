/*
 * Says which column expressions fill a list item: an id column defaulting to "_id", a title, up to
 * seven labels that are plain text or column expressions, and up to seven value expressions, with
 * optional icon settings.
 */
package com.albevia.fibre.classes;

import android.text.TextUtils;

public class ListItemConfiguration {
    public static final int MAX_VALUE_COUNT = 7;

    public String idColumnExpression;
    public Integer iconResId;
    public String iconColumnExpression;

    private final String titleColumnExpression;
    private final boolean labelsAreColumnExpressions;
    private final String[] labels;
    private final String[] valueColumnExpressions;

    public ListItemConfiguration(String titleColumnExpression, String[] labels, boolean labelsAreColumnExpressions, String[] valueColumnExpressions)
    {
        this.idColumnExpression = "_id";

        this.titleColumnExpression = titleColumnExpression;
        this.labelsAreColumnExpressions = labelsAreColumnExpressions;
        this.labels = new String[MAX_VALUE_COUNT];
        this.valueColumnExpressions = new String[MAX_VALUE_COUNT];

        loadStrings(labels, this.labels);
        loadStrings(valueColumnExpressions, this.valueColumnExpressions);
    }

    /**
     * Copies at most to.length entries: extra input is dropped and shorter input leaves trailing
     * nulls; a null source array throws.
     */
    private void loadStrings(String[] from, String[] to) {
        int count = 0;
        for (String s : from) {
            if (count >= to.length) break;
            to[count] = s;
            count ++;
        }
    }

    public String getTitleColumnExpression() {
        return this.titleColumnExpression;
    }

    public String getLabel(int valueIndex) {
        return this.labels[valueIndex];
    }

    public boolean getLabelsAreColumnExpressions() {
        return this.labelsAreColumnExpressions;
    }

    public String getValueColumnExpression(int valueIndex) {
        return this.valueColumnExpressions[valueIndex];
    }

    /**
     * Counts the leading non-empty value expressions, so {"a", "b", null, "d"} gives 2 and "d" is
     * never counted.
     */
    public int getMaxValueCount() {
        for (int i = 0; i < this.valueColumnExpressions.length; i ++) {
            if (TextUtils.isEmpty(getValueColumnExpression(i))) {
                return i;
            }
        }
        return this.valueColumnExpressions.length;
    }
}
