/*
 * Holds the settings for reading a list from a table; unset counts and offsets are zero and
 * readAll is false.
 */
package com.albevia.fibre.tasks.parameters;

import android.database.sqlite.SQLiteDatabase;

public class GetListParameters {
    public String title;
    public String select;
    public String sort;
    public String filter;
    public String tableName;
    public SQLiteDatabase database;
    public int readCount;
    public int readOffset;
    public boolean readAll;

}
