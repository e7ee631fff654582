/*
 * Runs the SQL in the first GetCursorParameters on a background thread and passes the resulting
 * cursor to the callback on the main thread. On success the cursor is handed over still open, so
 * closing it falls to the callback; on any exception it is closed here and the callback receives
 * null.
 */
package com.albevia.fibre.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.parameters.GetCursorParameters;

public class GetCursorTask<S extends FibreSettings> extends AsyncTask<GetCursorParameters, Void, Cursor> {

    private final static String TAG = "GetCursorTask";

    private final ObjectCallback<Cursor> callback;
    private final S settings;

    /**
     * Constructor
     * @param callback The callback to receive the outcome of the operation
     */
    public GetCursorTask(ObjectCallback<Cursor> callback, S settings){
        this.callback = callback;
        this.settings = settings;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        if (this.callback != null) {
            this.callback.listen(cursor);
        }
    }

    public S getSettings() {
        return this.settings;
    }

    @Override
    protected Cursor doInBackground(GetCursorParameters... params) {

        // Only the first parameters object is used; extra ones are ignored.
        GetCursorParameters parameters = params[0];

        String debugString = String.format("%s : parameters = %s", parameters.sql, parameters.selectionArgs );

        Cursor c = null;
        try {
            // Reading the count fills the cursor here, so the query runs on this thread.
            c = parameters.database.rawQuery(parameters.sql, parameters.selectionArgs);
            c.getCount();
        }catch (Exception ex){
            // A cursor obtained before the failure is closed and cleared, so no half-read cursor
            // reaches the callback.
            if (c != null) {
                c.close();
                c = null;
            }

            String errorMsg = debugString + "\n" +ex.getMessage();

            Log.e(TAG, errorMsg);
        }

        return c;
    }
}
