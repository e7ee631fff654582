/*
 * Holds one named field value that AutoUOMCalculator reads and overwrites; the name is fixed when
 * constructed, while the value can be replaced.
 */
package com.albevia.fibre.uom;

public class AutoUOMFactor {
    private String dbName;
    private Object value;

    public AutoUOMFactor(String dbName, Object value) {
        this.dbName = dbName;
        this.value = value;
    }

    public String getDbName() { return this.dbName; }
    public Object getValue() { return this.value; }

    public void setValue(Object value) {
        this.value = value;
    }
}
