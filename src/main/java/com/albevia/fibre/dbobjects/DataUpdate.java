/*
 * Records the result of an update: either every column was updated or only the named list was,
 * plus an ignore flag. The no-argument constructor starts with an empty list and both flags false.
 * The two-argument constructor and the setter keep the list reference they are given rather than a
 * copy.
 */
package com.albevia.fibre.dbobjects;

import java.util.ArrayList;
import java.util.List;

public class DataUpdate {
    private boolean allUpdated;
    private List<String> updatedColumns;
    private boolean ignoreUpdates;

    public DataUpdate() {
        updatedColumns = new ArrayList<String>();
    }
    public DataUpdate(boolean allUpdated, List<String> updatedColumns) {
        setAllUpdated(allUpdated);
        setUpdatedColumns(updatedColumns);
    }

    public boolean getAllUpdated() { return allUpdated; }
    public void setAllUpdated(boolean allUpdated) { this.allUpdated = allUpdated; }

    public boolean getIgnoreUpdates() {
        return ignoreUpdates;
    }

    public void setIgnoreUpdates(boolean ignoreUpdates) {
        this.ignoreUpdates = ignoreUpdates;
    }

    public List<String> getUpdatedColumns() {
        return updatedColumns;
    }
    public void setUpdatedColumns(List<String> updatedColumns) { this.updatedColumns = updatedColumns; }
}
