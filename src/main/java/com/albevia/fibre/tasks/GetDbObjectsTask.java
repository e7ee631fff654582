package com.albevia.fibre.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.interfaces.GetObjectInterface;
import com.albevia.fibre.tasks.interfaces.ProgressInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to retrieve more than one Table record from the SqLite database
 * Use one of the listeners to receive the progress or result
 * @param <T> - The DbObject type to receive
 * @param <S> - The FibreSettings class to use
 */
public class GetDbObjectsTask<T extends DbObject, S extends FibreSettings> extends AsyncTask<GetDbObjectsTask.Parameters,T,List<T>> {

    private final static String TAG = "GetDbObjectsTask";

    private S settings;
    private final GetObjectInterface<T> getObjectCallback;
    private final ObjectCallback<List<T>> resultCallback;
    private final ProgressInterface<T> progressCallback;


    /**
     * Constructor
     * @param getObjectCallback The interface used to convert a Cursor row into a DbObject
     * @param progressCallback The interface to receive the update progress notifications (one per DbObject)
     * @param resultCallback The callback that is called on completion of the query with all DbObjects
     */
    public GetDbObjectsTask(S settings, GetObjectInterface<T> getObjectCallback, ProgressInterface<T> progressCallback, ObjectCallback<List<T>> resultCallback) throws IllegalArgumentException {
        super();
        this.settings = settings;
        this.getObjectCallback = getObjectCallback;
        this.progressCallback = progressCallback;
        this.resultCallback = resultCallback;

        if (getObjectCallback == null) throw new IllegalArgumentException("getObjectInterface cannot be null");
        // Rejecting a task with neither listener prevents reading every row for nothing.
        if (progressCallback == null && resultCallback == null) throw new IllegalArgumentException("At least one of progressListener and resultListener must not be null");
    }

    @Override
    protected void onPostExecute(List<T> dbObjects) {
        super.onPostExecute(dbObjects);

        Log.d(TAG, "onPostExecute()");

        if (this.resultCallback != null) {
            this.resultCallback.listen(dbObjects);
        }
    }

    @Override
    @SafeVarargs
    protected final void onProgressUpdate(T... values) {
        super.onProgressUpdate(values);
        if (this.progressCallback != null) {
            for (T value : values) {
                this.progressCallback.onProgressUpdate(value);
            }
        }
    }

    public S getSettings() {
        return this.settings;
    }

    @Override
    protected ArrayList<T> doInBackground(Parameters... params) {

        Log.d(TAG, "doInBackground()");

        ArrayList<T> dbObjects = new ArrayList<>();

        // Get the current sql query and arguments
        Parameters parameters = params[0];

        try{

            // The query's group-by and having arguments are always null.
            Cursor cursor = parameters.getDatabase().query(parameters.getTableName(), parameters.getColumns(), parameters.getSelection(), parameters.getSelectionArgs(), null, null, parameters.getOrderBy());

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // Loop through the cursor
                    while (!cursor.isAfterLast()) {

                        // Cancellation is checked before converting the row, so a cancelled task
                        // does no further conversion work.
                        if (isCancelled()) {
                            break;
                        }

                        // Get the object from the Cursor
                        T dbObject = this.getObjectCallback.getObject(cursor);

                        // Publish the dbObject
                        if (this.progressCallback != null) {
                            // Objects are published only when a progress listener exists, which
                            // avoids queuing main-thread messages that would be ignored.
                            publishProgress(dbObject);
                        }

                        // Stop if the operation was cancelled
                        if (isCancelled()) {
                            break;
                        }

                        // Add the object to the list of dbObjects
                        if (this.resultCallback != null) {
                            // The list is only filled when a result listener exists. With
                            // progress-only use, the result is an empty list.
                            dbObjects.add(dbObject);
                        }

                        cursor.moveToNext();
                    }
                }

                // If getObject or publishing throws, the exception skips this close and the cursor
                // is left open.
                cursor.close();
            }

        }catch (Exception ex){

            // The log rebuilds the SQL from the parameters because the query method never exposes
            // its SQL. Objects already collected are still returned after an error.
            String errorMsg = String.format("%s : parameters = %s", SqlHelper.getSql(parameters.getTableName(), parameters.getColumns(), parameters.getSelection(), null, parameters.getOrderBy(), true), parameters.selectionArgs ) + "\n" +ex.getMessage();

            Log.e(TAG, errorMsg);
        }

        return dbObjects;
    }

    /**
     * Class containing parameters required for the 'execute' function
     */
    public static class Parameters {

        private final SQLiteDatabase database;
        private final String[] selectionArgs;
        private final String tableName;
        private final String selection;
        private final String[] columns;
        private final String orderBy;

        public Parameters(SQLiteDatabase database, String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy){
            this.database = database;
            this.selectionArgs = selectionArgs;
            this.tableName = tableName;
            this.selection = selection;
            this.columns = columns;
            this.orderBy = orderBy;
        }

        public SQLiteDatabase getDatabase() {
            return database;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public String getTableName() {
            return tableName;
        }

        public String getSelection() {
            return selection;
        }

        public String[] getColumns() {
            return columns;
        }

        public String getOrderBy() {
            return orderBy;
        }
    }

}
