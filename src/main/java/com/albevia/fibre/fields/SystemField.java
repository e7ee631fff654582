/*
 * Holds one built-in field's id, label, visibility, required flag and default order as public
 * fields; the label starts as the id.
 */
package com.albevia.fibre.fields;

/**
 * A built-in field that field settings can show, hide and order. The label starts as the id.
 */
public class SystemField {
    public String id;
    public String label;
    public boolean visible;
    public boolean isRequired;
    public double defaultOrder;

    public SystemField(String id, boolean visible) {
        this.id = id;
        this.label = id;
        this.visible = visible;
    }
}
