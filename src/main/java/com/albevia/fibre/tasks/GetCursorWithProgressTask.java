package com.albevia.fibre.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.albevia.common.classes.ThreadControl;
import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.parameters.GetCursorParameters;

/**
 * Class to execute an SQL query in a separate thread
 * Progress and results are communicated back to the calling thread using listeners
 *
 * */
public abstract class GetCursorWithProgressTask<P, S extends FibreSettings> extends AsyncTask<GetCursorParameters, P, Cursor> {

    /**
     * Subclasses turn each row into a P and publish it, so results arrive row by row through
     * progressCallback while the cursor itself arrives at the end.
     */
    private final static String TAG = "GetCursorWithProgressTask";

    private final ObjectCallback<P> progressCallback;
    private final ObjectCallback<Cursor> resultCallback;
    private S settings;
    private ThreadControl threadControl;
    private CursorOptimiser cursorOptimiser;

    /**
     * Constructor
     * @param threadControl The ThreadControl object to use to control the thread
     * @param progressCallback The callback to call during processing
     * @param resultCallback The callback to receive the resulting cursor
     */
    public GetCursorWithProgressTask(ThreadControl threadControl, S settings, ObjectCallback<Cursor> resultCallback, ObjectCallback<P> progressCallback){
        this.threadControl = threadControl;
        this.settings = settings;
        this.resultCallback = resultCallback;
        this.progressCallback = progressCallback;
    }

    public ThreadControl getThreadControl() {
        return this.threadControl;
    }

    public S getSettings() {
        return this.settings;
    }

    /**
     * Created lazily and reused for every row; setCursor is called again on each iteration.
     */
    protected CursorOptimiser getCursorOptimiser() {
        if (this.cursorOptimiser == null) {
            this.cursorOptimiser = new CursorOptimiser();
        }
        return this.cursorOptimiser;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);

        if (this.resultCallback == null){
            return;
        }

        this.resultCallback.listen(cursor);
    }

    @Override
    protected void onCancelled(Cursor cursor) {
        super.onCancelled(cursor);

        // No callback receives the cursor when cancelled, so it is closed here
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onProgressUpdate(P... values) {
        super.onProgressUpdate(values);

        // Updates still queued after cancellation are dropped.
        if (isCancelled()) {
            return;
        }

        // Skip the update if the settings no longer have a context
        if (this.getSettings().getContext() == null){
            return;
        }

        if (this.progressCallback != null) {
            this.progressCallback.listen(values[0]);
        }
    }

    /**
     * Called when the cursor moves - implement this method to extract any information from the
     * cursor if required
     * @param cursor - the cursor instance
     */
    public abstract void onMove(CursorOptimiser cursor);

    /**
     * Called to determine if the object should be retrieved for the current row
     * This can be used to skip calling getObject() when it is expensive
     * @param cursor - the cursor instance
     */
    public abstract boolean shouldParseObject(CursorOptimiser cursor);

    /**
     * Called to retrieve the object for the current row - implement this method
     * @param cursor - the cursor instance
     */
    public abstract P getObject(CursorOptimiser cursor);

    @Override
    protected Cursor doInBackground(GetCursorParameters... params) {

        // Get the current sql query and arguments
        GetCursorParameters parameters = params[0];

        String debugString = String.format("%s : parameters = %s", parameters.sql, parameters.selectionArgs );

        // Get the cursor
        Cursor cursor = null;
        try {
            cursor = parameters.database.rawQuery(parameters.sql, parameters.selectionArgs);
        }catch (Exception ex){

            String errorMsg = debugString + "\n" +ex.getMessage();

            Log.e(TAG, errorMsg);
        }

        if (cursor == null) {
            // A failed query returns null without calling any of the abstract hooks.
            return null;
        }

        // Loop through the cursor and send a progress update for each object parsed from the cursor
        // The object is created/parsed using the `getObject` method after calling `onMove`
        // When the cursor moves, the `onMove` method is called to allow any extra values to be parsed from
        // the cursor before calling the `getObject` method
        if (cursor.moveToFirst()) {
            try {
                while (!cursor.isAfterLast()) {

                    // Wait for resume if thread has been paused
                    getThreadControl().waitIfPaused();

                    // Stop this thread if it has been cancelled
                    if (getThreadControl().isCancelled()) {
                        // An external ThreadControl cancellation is also copied onto this
                        // AsyncTask. That makes isCancelled true, so queued progress is skipped
                        // and onCancelled replaces onPostExecute.
                        cancel(true);
                        break;
                    }

                    // Check if the task has been cancelled
                    if (isCancelled()) {
                        break;
                    }

                    // onMove always runs for each row, even when shouldParseObject returns false,
                    // so per-row state can be collected without building an object.
                    getCursorOptimiser().setCursor(cursor);

                    // Call the onMove method
                    onMove(getCursorOptimiser());

                    // Check if the object should be retrieved (parsed from the cursor)
                    if (shouldParseObject(getCursorOptimiser())) {

                        // Call a progress update to notify the calling thread
                        publishProgress(getObject(getCursorOptimiser()));
                    }

                    cursor.moveToNext();
                }
            } catch (Exception ex) {

                String errorMsg = debugString + "\n" + ex.getMessage();

                // A failure part-way through stops the loop, but the cursor is still returned,
                // positioned wherever the loop stopped.
                Log.e(TAG, errorMsg);
            }
        }

        // The cursor is returned open and positioned after the last row processed; resultCallback
        // owns it and must close it.
        return cursor;
    }


}
