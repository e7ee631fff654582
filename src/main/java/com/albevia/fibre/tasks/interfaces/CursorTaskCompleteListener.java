/*
 * Callback that receives the Cursor produced by a finished task.
 */
package com.albevia.fibre.tasks.interfaces;

import android.database.Cursor;

public interface CursorTaskCompleteListener {

	void onTaskComplete(Cursor result);
}
