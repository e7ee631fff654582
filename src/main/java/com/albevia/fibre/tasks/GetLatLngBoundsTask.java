/*
 * Finds the smallest rectangle enclosing the valid coordinates stored in one table, using a single
 * MIN/MAX query instead of reading every row, and delivers it as a LatLngBounds to a callback on
 * the main thread. doInBackground builds the SQL with getSql, runs it through getBounds and logs
 * any query exception, returning null in that case. getBounds is static and does not catch, so it
 * can also be called directly and synchronously with any query that yields the four values in the
 * same order.
 */
package com.albevia.fibre.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Class used to get the coordinates of the rectangle required to enclose all map items.
 * The rectangle coordinates are calculated directly from the database
 */
public class GetLatLngBoundsTask<S extends FibreSettings> extends AsyncTask<GetLatLngBoundsTask.Parameters,Void,LatLngBounds> {

    private static final String TAG = "GetLatLngBoundsTask";

    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";

    private final ObjectCallback<LatLngBounds> callback;
    private S settings;

    public GetLatLngBoundsTask(ObjectCallback<LatLngBounds> callback, S settings){
        this.settings = settings;
        this.callback = callback;
    }

    private static String getSql(String tableName, String whereClause, String latitudeFieldName, String longitudeFieldName){

        // The caller's selection is merged with the filter LatLngDbObject builds for the two
        // coordinate columns, so only rows passing that filter feed the minimum and maximum.
        whereClause = FilterHelper.combineFilters(whereClause, LatLngDbObject.getValidLatLngFilterString(latitudeFieldName, longitudeFieldName));

        // Columns are cast so that coordinates stored as text compare as numbers, for example 9.2
        // before 10.5 rather than after it as strings; the select order is min latitude, min
        // longitude, max latitude, max longitude, which getBounds reads by index.
        String format = "SELECT MIN(CAST([" + latitudeFieldName + "] AS NUMBER)), MIN(CAST([" + longitudeFieldName + "] AS NUMBER)), MAX(CAST([" + latitudeFieldName + "] AS NUMBER)), MAX(CAST([" + longitudeFieldName + "] AS NUMBER)) FROM [%s]";

        String sql = String.format(format, tableName);
        if (!TextUtils.isEmpty(whereClause)){
            sql = String.format("%s WHERE %s", sql, whereClause);
        }

        return sql;
    }

    /**
     * Gets a LatLngBounds object from the query results in the passed in SQL
     * @param db - The database to query
     * @param sql - The SQL query to send to the database
     * @return A LatLngBounds, or null if all values are zero
     */
    public static LatLngBounds getBounds(SQLiteDatabase db, String sql, String[] selectionArgs){

        LatLngBounds bounds = null;

        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c == null){
            return null;
        }

        double minLat = 0;
        double minLng = 0;
        double maxLat = 0;
        double maxLng = 0;

        // An aggregate query without GROUP BY returns a single row, so only the first row is read.
        if (c.moveToFirst()){
            minLat = c.getDouble(0);
            minLng = c.getDouble(1);
            maxLat = c.getDouble(2);
            maxLng = c.getDouble(3);
        }

        c.close();

        // All four values being zero is treated as no data and yields null; otherwise minimums of
        // 51.2, -1.5 and maximums of 51.9, -0.3 give a southwest corner (51.2, -1.5) and a
        // northeast corner (51.9, -0.3).
        if (minLat != 0 || minLng != 0 || maxLat != 0 || maxLng != 0) {
            bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        }

        return bounds;
    }

    public S getSettings() {
        return this.settings;
    }

    @Override
    protected void onPostExecute(LatLngBounds latLngBounds) {
        super.onPostExecute(latLngBounds);
        if (this.callback != null) {
            this.callback.listen(latLngBounds);
        }
    }

    @Override
    protected LatLngBounds doInBackground(Parameters... params) {

        Parameters parameters = params[0];

        // getSql runs outside the try, so only failures from getBounds are logged and turned into
        // a null result.
        String sql = getSql(parameters.tableName, parameters.selection, parameters.latitudeFieldName, parameters.longitudeFieldName);

        LatLngBounds bounds = null;

        try {

            bounds = GetLatLngBoundsTask.getBounds(parameters.database, sql, parameters.selectionArgs);

        } catch (Exception ex) {

            String errorMsg = String.format("%s : parameters = %s", sql, parameters.selectionArgs) + "\n" + ex.getMessage();

            Log.e(TAG, errorMsg);
        }

        return bounds;
    }

    public static class Parameters {

        public SQLiteDatabase database;
        public String tableName;
        public String selection;
        public String[] selectionArgs;
        public String latitudeFieldName;
        public String longitudeFieldName;

        /**
         * The coordinate field names come before selection in this argument list, unlike the field
         * order above.
         */
        public Parameters(SQLiteDatabase database, String tableName, String latitudeFieldName, String longitudeFieldName, String selection, String[] selectionArgs) {
            this.database = database;
            this.tableName = tableName;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.latitudeFieldName = latitudeFieldName;
            this.longitudeFieldName = longitudeFieldName;
        }
    }
}
