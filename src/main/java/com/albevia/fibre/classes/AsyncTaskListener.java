/*
 * Listener interface whose single notify method is handed one AsyncTask.
 */
package com.albevia.fibre.classes;

import android.os.AsyncTask;

public interface AsyncTaskListener {
	public void notify(AsyncTask<?, ?, ?> task);
}
