/*
 * Serializable row for a list: an id, a title and up to seven label/value pairs held in fixed-size
 * arrays.
 */
package com.albevia.fibre.classes;

import android.text.TextUtils;

import java.io.Serializable;

public class ListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MAX_VALUE_COUNT = 7;

    public long id;
    private final String title;
    private final String[] labels;
    private final String[] values;

    public ListItem(long id, String title) {
        this.id = id;
        this.title = title;
        labels = new String[MAX_VALUE_COUNT];
        values = new String[MAX_VALUE_COUNT];
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * An index of seven or more is silently ignored, while a negative one throws; the getters have
     * no such check.
     */
    public void setLabel(int valueIndex, String label) {
        if (valueIndex < this.labels.length) {
            this.labels[valueIndex] = label;
        }
    }

    public String getLabel(int valueIndex) {
        return this.labels[valueIndex];
    }

    public String getValue(int valueIndex) {
        return this.values[valueIndex];
    }

    public void setValue(int valueIndex, String value) {
        if (valueIndex < this.values.length) {
            this.values[valueIndex] = value;
        }
    }

    /**
     * Counts the leading non-empty values: values "a", "", "c" give 1, because counting stops at
     * the first null or empty entry.
     */
    public int getMaxValueCount() {
        for (int i = 0; i < this.values.length; i++) {
            if (TextUtils.isEmpty(getValue(i))) {
                return i;
            }
        }
        return this.values.length;
    }
}
