/*
 * Splits a map area into a grid of cells and, on a low-priority background thread, asks a subclass
 * for one summary marker per cell. Each non-null marker is published as progress so the UI thread
 * can pass it to progressCallback as soon as it is ready. Cells are visited row by row; before
 * each row an optional ThreadControl can pause or cancel the walk, and AsyncTask cancellation also
 * stops it. When the walk ends, completedCallback runs, or cancelledCallback instead if the task
 * was cancelled. Subclasses build their markers with getCellSelectionObject and getCellCount.
 */
package com.albevia.fibre.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.albevia.common.classes.SelectionObject;
import com.albevia.common.classes.ThreadControl;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.MapHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public abstract class GetSummaryMarkersTaskBase extends AsyncTask<GetSummaryMarkersTaskBase.Parameters, MarkerOptions, Void> {

    private static final String TAG = "GetSummaryMarkersTask";
    private Context context;
    private ObjectCallback<MarkerOptions> progressCallback;
    private Callback completedCallback;
    private Callback cancelledCallback;

    public static class Parameters{
        private ThreadControl threadControl;
        private SQLiteDatabase database;
        private String tableName;
        private String latitudeColumnName;
        private String longitudeColumnName;
        private String selection;
        private LatLngBounds bounds;
        private int rowCount;
        private int columnCount;

        public Parameters(ThreadControl threadControl, SQLiteDatabase database, String tableName, String latitudeColumnName, String longitudeColumnName, String selection, LatLngBounds bounds, int rowCount, int columnCount){
            this.threadControl = threadControl;
            this.database = database;
            this.tableName = tableName;
            this.latitudeColumnName = latitudeColumnName;
            this.longitudeColumnName = longitudeColumnName;
            this.selection = selection;
            this.bounds = bounds;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
        }

        public String getLatitudeColumnName() {
            return latitudeColumnName;
        }

        public String getLongitudeColumnName() {
            return longitudeColumnName;
        }

        public ThreadControl getThreadControl() {
            return threadControl;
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

        public LatLngBounds getBounds() {
            return bounds;
        }

        public int getRowCount() {
            return rowCount;
        }

        public int getColumnCount() {
            return columnCount;
        }
    }


    public GetSummaryMarkersTaskBase(Context context, ObjectCallback<MarkerOptions> progressCallback, Callback completedCallback, Callback cancelledCallback){
        this.context = context;
        this.progressCallback = progressCallback;
        this.completedCallback = completedCallback;
        this.cancelledCallback = cancelledCallback;
    }

    /**
     * Builds the bounds filter for one cell through MapHelper and combines it with the caller's
     * selection through FilterHelper. MapHelper receives addToSelectionArgs before addToSelection.
     */
    protected SelectionObject getCellSelectionObject(String selection, String latitudeColumnName, String longitudeColumnName, boolean addToSelection, boolean addToSelectionArgs, LatLngBounds cellBounds) {
        SelectionObject cellSelectionObject = MapHelper.getVisibleBoundsSelection(cellBounds, latitudeColumnName, longitudeColumnName, addToSelectionArgs, addToSelection);
        cellSelectionObject.selection = FilterHelper.combineFilters(cellSelectionObject.selection, selection);
        return cellSelectionObject;
    }

    protected int getCellCount(SQLiteDatabase database, String tableName, SelectionObject cellSelectionObject){
        return DbObject.getCount(database, tableName, cellSelectionObject.selection, cellSelectionObject.selectionArgs);
    }

    protected Context getContext(){
        return context;
    }

    /**
     * Called once per cell on the background thread with that cell's bounds and selection object;
     * returning null publishes nothing for the cell.
     */
    protected abstract MarkerOptions getMarkerOptions(Context context, SQLiteDatabase database, String tableName, String selection, LatLngBounds bounds, SelectionObject cellSelectionObject, boolean addSelectionArgsToSelection, boolean addSelectionToSelectionArgs);

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled()");
        super.onCancelled();
        if(cancelledCallback != null){
            cancelledCallback.listen();
        }
    }

    @Override
    protected void onProgressUpdate(MarkerOptions... markerOptionsArray) {
        super.onProgressUpdate(markerOptionsArray);
        // Markers are dropped when there is no context, and null entries are skipped.
        if(getContext() == null) {
            return;
        }

        if(markerOptionsArray == null || markerOptionsArray.length == 0){
            return;
        }

        for(MarkerOptions markerOptions: markerOptionsArray) {
            if(progressCallback != null && markerOptions != null) {
                progressCallback.listen(markerOptions);
            }
        }
    }

    @Override
    protected void onPostExecute(Void v){
        super.onPostExecute(v);
        if(completedCallback != null){
            completedCallback.listen();
        }
    }

    @Override
    protected Void doInBackground(Parameters... params) {
        // Thread priority 9 is below the default of 0, because larger values mean lower priority,
        // so the grid walk yields to the UI thread.
        android.os.Process.setThreadPriority(9);
        Parameters parameters = params[0];

        ThreadControl threadControl = parameters.getThreadControl();
        SQLiteDatabase database = parameters.getDatabase();
        String tableName = parameters.getTableName();
        String selection = parameters.getSelection();
        String latitudeColumnName = parameters.getLatitudeColumnName();
        String longitudeColumnName = parameters.getLongitudeColumnName();
        LatLngBounds bounds = parameters.getBounds();
        int rowCount = parameters.getRowCount();
        int columnCount = parameters.getColumnCount();

        // Latitude is divided by columnCount and longitude by rowCount, so a row is a strip of
        // longitude and a column is a strip of latitude. Example: bounds from (0, 0) to (10, 20)
        // with rowCount 4 and columnCount 5 give a latitudeStep of 2 and a longitudeStep of 5. A
        // zero count makes a step infinite or NaN, but the matching loop then runs zero times, so
        // no cell is built.
        double latitudeStep = (bounds.northeast.latitude - bounds.southwest.latitude) / columnCount;
        double longitudeStep = (bounds.northeast.longitude - bounds.southwest.longitude) / rowCount;

        try {

            addSummaryMarkers(threadControl, database, tableName, latitudeColumnName, longitudeColumnName, selection, bounds, rowCount, columnCount, latitudeStep, longitudeStep);

        }
        catch(InterruptedException e){
            // An InterruptedException from the row loop ends the walk early. doInBackground still
            // returns normally, so onPostExecute runs unless the task was cancelled.
            Log.d(TAG, "interruptedException");
        }

        return null;
    }

    private void addSummaryMarkers(ThreadControl threadControl, SQLiteDatabase database, String tableName, String latitudeColumnName, String longitudeColumnName, String selection, LatLngBounds bounds, int rowCount, int columnCount, double latitudeStep, double longitudeStep) throws InterruptedException {
        for(int rowIndex = 0; rowIndex < rowCount; rowIndex++){
            // ThreadControl is checked once per row, before that row's cells are queried, so a
            // pause or cancel takes effect only between rows and never partway through a row's
            // columnCount queries.
            if(threadControl != null) {
                threadControl.waitIfPaused();
                if (threadControl.isCancelled()) {
                    Log.d(TAG, "threadControl.isCancelled()");
                    // Cancelling the AsyncTask itself makes onCancelled, and so cancelledCallback,
                    // run in place of onPostExecute.
                    this.cancel(true);
                    return;
                }
            }
            if (isCancelled()) {
                Log.d(TAG, "isCancelled()");
                break;
            }

            addColumnMarkers(database, tableName, latitudeColumnName, longitudeColumnName, selection, bounds, rowCount, columnCount, latitudeStep, longitudeStep, rowIndex);
        }
    }

    private void addColumnMarkers(SQLiteDatabase database, String tableName, String latitudeColumnName, String longitudeColumnName, String selection, LatLngBounds bounds, int rowCount, int columnCount, double latitudeStep, double longitudeStep, int rowIndex) {
        // Only cells in the last row get addSelectionArgsToSelection, and only cells in the last
        // column get addSelectionToSelectionArgs. With rowCount 4 and columnCount 5, cell (3, 4)
        // is the one cell with both flags set.
        boolean addSelectionArgsToSelection = rowIndex == rowCount - 1;

        for(int columnIndex = 0; columnIndex < columnCount; columnIndex++){
            addSummaryMarker(database, tableName, latitudeColumnName, longitudeColumnName, selection, bounds, latitudeStep, longitudeStep, addSelectionArgsToSelection, columnIndex == columnCount - 1, rowIndex, columnIndex);
        }
    }

    private void addSummaryMarker(SQLiteDatabase database, String tableName, String latitudeColumnName, String longitudeColumnName, String selection, LatLngBounds bounds, double latitudeStep, double longitudeStep, boolean addSelectionArgsToSelection, boolean addSelectionToSelectionArgs, int rowIndex, int columnIndex) {
        LatLngBounds cellBounds = getCellBounds(bounds, latitudeStep, longitudeStep, rowIndex, columnIndex);
        SelectionObject cellSelectionObject = getCellSelectionObject(selection, latitudeColumnName, longitudeColumnName, addSelectionArgsToSelection, addSelectionToSelectionArgs, cellBounds);
        MarkerOptions markerOptions = getMarkerOptions(getContext(), database, tableName, selection, cellBounds, cellSelectionObject, addSelectionArgsToSelection, addSelectionToSelectionArgs);
        if(markerOptions == null){
            return;
        }
        // publishProgress hands the marker to onProgressUpdate on the UI thread.
        publishProgress(markerOptions);
    }

    private LatLngBounds getCellBounds(LatLngBounds bounds, double latitudeStep, double longitudeStep, int rowIndex, int columnIndex) {
        LatLng southWest = getSouthWestLatLng(bounds, latitudeStep, longitudeStep, rowIndex, columnIndex);
        LatLng northEast = getNorthEastLatLng(bounds, latitudeStep, longitudeStep, rowIndex, columnIndex);
        return new LatLngBounds(southWest, northEast);
    }

    private LatLng getNorthEastLatLng(LatLngBounds bounds, double latitudeStep, double longitudeStep, int rowIndex, int columnIndex) {
        // Using the steps above, row 1 and column 2 span from (4, 5) at the southwest to (6, 10)
        // at the northeast. The last row and column end at the bounds' northeast corner, apart
        // from floating-point rounding.
        return new LatLng(bounds.southwest.latitude + (columnIndex + 1) * latitudeStep, bounds.southwest.longitude + (rowIndex + 1) * longitudeStep);
    }

    private LatLng getSouthWestLatLng(LatLngBounds bounds, double latitudeStep, double longitudeStep, int rowIndex, int columnIndex) {
        return new LatLng(bounds.southwest.latitude + columnIndex * latitudeStep, bounds.southwest.longitude + rowIndex * longitudeStep);
    }
}
