/*
 * Holds one journal row (id, table, row id, action, timestamp) as strings, read from a cursor or
 * filled with a single marker text, and renders itself as JSON with Gson.
 */
package com.albevia.fibre.classes;

import android.database.Cursor;

import com.google.gson.Gson;

public class JournalEntry {
    /**
     * Marker entries in which every field holds the given text.
     */
    public static JournalEntry EMPTY_ENTRY = new JournalEntry("EMPTY JOURNAL");
    public static JournalEntry ERROR_READING_JOURNAL_ENTRY = new JournalEntry("ERROR READING JOURNAL");

    public String toJSON() {
        return new Gson().toJson(this);
    }

    private String _id;
    private String tableName;
    private String rowId;
    private String action;
    private String timestamp;

    /**
     * Reads columns 0 to 4 by position, so the query must select id, table name, row id, action
     * and timestamp in that order; it reads the cursor's current row without moving it.
     */
    public JournalEntry(Cursor c) {
        _id = c.getString(0);
        tableName = c.getString(1);
        rowId = c.getString(2);
        action = c.getString(3);
        timestamp = c.getString(4);
    }

    /**
     * Every field gets the same text, so toJSON shows the marker under each key.
     */
    public JournalEntry(String entry) {
        _id = entry;
        tableName = entry;
        rowId = entry;
        action = entry;
        timestamp = entry;
    }

    public String get_id() {
        return _id;
    }

    public String getTableName() {
        return tableName;
    }

    public String getRowId() {
        return rowId;
    }

    public String getAction() {
        return action;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
