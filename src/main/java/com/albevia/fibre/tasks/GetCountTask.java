/*
 * Counts the rows of one table on a background thread and hands the total to a callback on the
 * main thread. doInBackground builds a COUNT(*) query from the first GetCountParameters, appends
 * its selection as a WHERE clause, binds the selection arguments through rawQuery and reads the
 * single result, which onPostExecute then passes on. A missing context, a failed query or an empty
 * result all give 0, the same value as an empty table.
 */
package com.albevia.fibre.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;

public class GetCountTask<S extends FibreSettings> extends AsyncTask<GetCountTask.GetCountParameters<S>, Void, Long> {

    private static final String TAG = "GetCountTask";

    private final ObjectCallback<Long> callback;
    private S settings;

    public GetCountTask(ObjectCallback<Long> callback, S settings) {
        this.callback = callback;
        this.settings = settings;
    }

    public S getSettings() {
        return settings;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);
        if (this.callback != null) {
            this.callback.listen(aLong);
        }
    }

    @Override
    protected Long doInBackground(GetCountParameters<S>... getCountParameters) {

        Context context = getSettings().getContext();

        // Without a context from the settings, 0 is returned before the database is touched.
        if (context == null) {
            return 0L;
        }

        // Only the first parameters object is used; any further ones passed to execute are
        // ignored.
        GetCountParameters<S> parameters = getCountParameters[0];

        // For a table Poles with selection "Status = ?" the query becomes SELECT COUNT(*) FROM
        // [Poles] WHERE Status = ?, and the ? is bound from the selection arguments; a null or
        // empty selection leaves the WHERE clause off.
        String sql = String.format("SELECT COUNT(*) FROM [%s]", parameters.getTableName());
        if (!TextUtils.isEmpty(parameters.getSelection())) {
            sql = String.format("%s WHERE %s", sql, parameters.getSelection());
        }

        String debugString = String.format("%s : parameters = %s", sql, parameters.getSelectionArgs());

        Cursor c = null;
        try {
            // A query exception is logged together with the SQL, and c stays null, so the method
            // returns 0 below.
            c = parameters.getDatabase().rawQuery(sql, parameters.getSelectionArgs());
        } catch (Exception ex) {
            String errorMsg = debugString + "\n" + ex.getMessage();
            Log.e(TAG, errorMsg);
        }

        if (c == null) {
            return 0L;
        }

        long count = 0L;
        if (c.getCount() > 0) {
            c.moveToFirst();
            count = c.getLong(0);
        }

        c.close();

        return count;
    }

    public static class GetCountParameters<S extends FibreSettings> {
        private final SQLiteDatabase database;
        private final String tableName;
        private final String selection;
        private final String[] selectionArgs;

        public GetCountParameters(SQLiteDatabase database, String tableName, String selection, String[] selectionArgs) {
            this.database = database;
            this.tableName = tableName;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public SQLiteDatabase getDatabase() {
            return database;
        }

        public String getTableName() {
            return tableName;
        }

        public String getSelection() {
            return selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;

        }
    }
}
