/*
 * Callback that receives a database object with each progress update.
 */
package com.albevia.fibre.tasks.interfaces;

import com.albevia.fibre.dbobjects.DbObject;

public interface ProgressInterface<T extends DbObject> {

	void onProgressUpdate(T object);
}
