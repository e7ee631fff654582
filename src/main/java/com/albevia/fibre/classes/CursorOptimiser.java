/*
 * Wraps a Cursor and reads values by column name, caching each name's index so getColumnIndex runs
 * once per name however many rows are read. A cursor must be set before any getter is called. The
 * cache is not cleared by setCursor, so a replacement cursor must have the same columns at the
 * same positions.
 */
package com.albevia.fibre.classes;

import android.database.Cursor;

import com.albevia.common.helpers.StringHelper;

import java.util.LinkedHashMap;

public class CursorOptimiser {
    private Cursor cursor;
    /**
     * Built lazily by getCursorColumnIndices and maps each column name to the index the first
     * lookup found.
     */
    private LinkedHashMap<String, Integer> cursorColumnIndices;

    public CursorOptimiser() {}

    public CursorOptimiser(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    private LinkedHashMap<String, Integer> getCursorColumnIndices() {
        if(cursorColumnIndices == null) {
            cursorColumnIndices = new LinkedHashMap<String, Integer>();
        }
        return cursorColumnIndices;
    }

    public long getId() {
        // Reads the row's "_id" column as a long.
        return getLong("_id");
    }

    public byte[] getBlob(String columnName) {
        return getCursor().getBlob(getCursorColumnIndex(columnName));
    }

    public Double getDouble(String columnName) {
        // Boxes the cursor's primitive double, so this path does not return null.
        return getCursor().getDouble(getCursorColumnIndex(columnName));
    }

    public float getFloat(String columnName) {
        return getCursor().getFloat(getCursorColumnIndex(columnName));
    }

    public int getInt(String columnName) {
        return getCursor().getInt(getCursorColumnIndex(columnName));
    }

    public boolean getBoolean(String columnName) {
        // Reads the column as text and converts it with StringHelper.getBooleanValue instead of
        // reading it as an integer.
        return StringHelper.getBooleanValue(getCursor().getString(getCursorColumnIndex(columnName)));
    }

    public long getLong(String columnName) {
        return getCursor().getLong(getCursorColumnIndex(columnName));
    }

    public short getShort(String columnName) {
        return getCursor().getShort(getCursorColumnIndex(columnName));
    }

    public String getString(String columnName) {
        return getCursor().getString(getCursorColumnIndex(columnName));
    }

    protected Integer getCursorColumnIndex(String columnName) {
        if(getCursorColumnIndices().containsKey(columnName)) {
            return getCursorColumnIndices().get(columnName);
        }

        // A name the cursor lacks yields -1, which is cached too, so it is not looked up again.
        int columnIndex = getCursor().getColumnIndex(columnName);

        getCursorColumnIndices().put(columnName, columnIndex);

        return columnIndex;
    }
}
