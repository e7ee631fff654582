/*
 * Converts a Cursor into one database object of type T for its callers.
 */
package com.albevia.fibre.tasks.interfaces;

import android.database.Cursor;

import com.albevia.fibre.dbobjects.DbObject;

public interface GetObjectInterface<T extends DbObject> {
	T getObject(Cursor cursor);
}
