/*
 * Base type for a record that failed validation, identified by table name and row id and carrying
 * a title and the validation message. Subclasses implement open to act on the entry with a
 * Context.
 */
package com.albevia.fibre.classes;

import android.content.Context;

public abstract class InvalidEntry {
    private long id;
    private String tableName;
    private String title;
    private String validationMessage;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTableName() {
        return tableName;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public abstract void open(Context context);

    public InvalidEntry(String tableName, long id, String title, String validationMessage) {
        this.tableName = tableName;
        this.id = id;
        this.title = title;
        this.validationMessage = validationMessage;
    }
}
