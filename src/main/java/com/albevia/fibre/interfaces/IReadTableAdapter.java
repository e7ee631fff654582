/*
 * Read side of a table adapter: each query returns a raw Cursor, selected by id, by a where clause
 * with optional arguments, or over all rows with optional ordering and projection.
 */
package com.albevia.fibre.interfaces;

import android.database.Cursor;

import com.albevia.fibre.classes.ValueObject;

public interface IReadTableAdapter<T extends ValueObject> {
    Cursor read(Long id);
    Cursor read(String where);
    Cursor read(String where, String[] arg);
    Cursor readAll();
    Cursor readAll(String orderBy);
    Cursor readAll(String orderBy, String[] projection);
}
