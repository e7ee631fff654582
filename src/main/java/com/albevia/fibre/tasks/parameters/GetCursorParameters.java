/*
 * Holds a database, an SQL string and its selection arguments, all set by the one constructor, so
 * they travel together as a single object.
 */
package com.albevia.fibre.tasks.parameters;

import android.database.sqlite.SQLiteDatabase;

public class GetCursorParameters {

    public SQLiteDatabase database;
    public String sql;
    public String[] selectionArgs;

    public GetCursorParameters(SQLiteDatabase database, String sql,
                        String[] selectionArgs) {
        this.database = database;
        this.sql = sql;
        this.selectionArgs = selectionArgs;
    }
}
