package com.albevia.fibre.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.Segment;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.GetLatLngBoundsTask;
import com.albevia.fibre.tasks.GetNearestChainagePointsFromLocationLogTask;
import com.albevia.shared.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * A helper class for drawing segments on a map
 */
public class ChainageMapHelper {

    /**
     * Draws a group of segments on a map
     * @param settings FibreSettings object
     * @param map Google Map instance
     * @param segments List of segments to draw
     * @param accomplishedSegments List of segments drawn in the accomplished colour
     * @param selectedSegments List of segments drawn in the selected colour
     * @param progressCallback Object instance that listens for progress event and returns a Segment object, with its Polyline property populated
     * @param completeCallback Handler that is called when all segments have been drawn
     * @param <T> Generic class that inherits from FibreSettings
     */
    public static <T extends FibreSettings> void drawSegments(T settings, GoogleMap map, List<Segment> segments, List<Segment> accomplishedSegments, List<Segment> selectedSegments,
                                                              ObjectListener progressCallback, Callback completeCallback)
    {
        ParametersObject<T> parameters = new ParametersObject<>(settings, segments, accomplishedSegments, selectedSegments);
        DrawSegmentsTask<T> drawSegmentsTask = new DrawSegmentsTask<>(map, progressCallback, completeCallback);
        drawSegmentsTask.execute(parameters);
    }

    /**
     * Object used for passing parameters to the DrawSegmentsTask
     * @param <T>
     */
    private static class ParametersObject<T extends FibreSettings> {
        private T settings;
        private List<Segment> segments, selectedSegments, accomplishedSegments;

        public ParametersObject(T settings, List<Segment> segments, List<Segment> accomplishedSegments, List<Segment> selectedSegments)
        {
            this.settings = settings;
            this.segments = segments;
            this.accomplishedSegments = accomplishedSegments;
            this.selectedSegments = selectedSegments;
        }

        public T getSettings() { return settings; }
        public List<Segment> getSegments() { return segments; }
        public List<Segment> getAccomplishedSegments() { return accomplishedSegments; }
        public List<Segment> getSelectedSegments() { return selectedSegments; }
    }

    /**
     * Calculates the LatLngBounds of a List of Segments
     * @param settings FibreSettings object
     * @param segments List of segments to calculate the LatLngBounds for
     * @param listener Listener that is invoked when the calculation is complete
     * @param <S> Is the class that inherits from FibreSettings
     */
    public static <S extends FibreSettings> void getLatLngBounds(S settings, List<Segment> segments, ObjectCallback<LatLngBounds> listener)
    {
        // The bounds query runs against the chainage database, not the main database.
        SQLiteDatabase db = settings.getChainageDatabase();
        // A null selection, from no usable segments, is passed through unchanged to the task.
        String selection = getSelection(segments);
        ChainagePoint chainagePoint = new ChainagePoint();
        String latColName = chainagePoint.getLatitudeColumnName();
        String lngColName = chainagePoint.getLongitudeColumnName();
        // Ordering does not affect bounds, so no ORDER BY is sent.
        String orderBy = null;
        GetLatLngBoundsTask.Parameters parameters = new GetLatLngBoundsTask.Parameters(db, ChainagePoint.getObjectTableName(), latColName, lngColName, selection, null);
        GetLatLngBoundsTask<S> task = new GetLatLngBoundsTask<S>(listener, settings);
        task.execute(parameters);
    }

    /**
     * Gets a SQL WHERE clause used to load the lat, lng of each segment
     * @param segments The segments to get
     * @return An SQL WHERE clause
     */
    public static String getSelection(List<Segment> segments) {

        // Stays null when the list is null, empty or has no segment with both locations set.
        String sql = null;

        if (segments != null && segments.size() > 0) {

            // Add each segment
            for (Segment segment : segments) {

                String primaryLocation = segment.getPrimaryLocation();
                String location = segment.getLocation();

                // Segments missing either location are skipped rather than matching an empty
                // value.
                if (!TextUtils.isEmpty(primaryLocation) && !TextUtils.isEmpty(location)) {

                    // Single quotes are doubled so a value such as O'Brien stays inside its SQL
                    // string literal.
                    String statement = String.format("([%s] = '%s' AND [%s] = '%s')", "PrimaryLocation", primaryLocation.replace("'", "''"), "Location", location.replace("'", "''"));
                    if (TextUtils.isEmpty(sql)) {
                        sql = "(";
                    }
                    else {
                        // Joins clauses with OR, e.g. two segments give "(([PrimaryLocation] = 'A'
                        // AND [Location] = '1') OR ([PrimaryLocation] = 'B' AND [Location] =
                        // '2'))".
                        sql = String.format("%s OR ", sql);
                    }
                    sql = String.format("%s%s", sql, statement);
                }
            }

            // Were any statements added
            if (!TextUtils.isEmpty(sql)) {
                // Closes the bracket opened with the first clause, so the whole group stays
                // together when combined with other conditions.
                sql = String.format("%s)", sql);
            }
        }

        return sql;
    }

    /**
     * Async task that draws a given a list of segments on a google map
     * @param <T> The class must inherit from FibreSettings
     */
    private static class DrawSegmentsTask<T extends FibreSettings> extends AsyncTask<ParametersObject<T>, ProgressObject, Void> {

        /**
         * Built once per class load because the table name does not change between tasks.
         */
        private final static String sql;

        /**
         * Column positions in the SELECT below; index 0 is _id.
         */
        private final static int latIndex = 1;
        private final static int lngIndex = 2;

        static {
            // Points are ordered by numeric chainage so the polyline follows the route; a text
            // sort would place "10" before "9". DISTINCT with _id still keeps every row, since _id
            // differs per row.
            sql = String.format("SELECT DISTINCT _id, Latitude, Longitude FROM %s WHERE PrimaryLocation = ? AND Location = ? ORDER BY CAST(%s AS NUMBER)", ChainagePoint.getObjectTableName(), "Chainage");
        }

        private GoogleMap googleMap;
        private ObjectListener progressCallback;
        private Callback completeCallback;

        public DrawSegmentsTask(GoogleMap googleMap, ObjectListener progressCallback, Callback completeCallback)
        {
            this.googleMap = googleMap;
            this.progressCallback = progressCallback;
            this.completeCallback = completeCallback;
        }

        @Override
        protected void onProgressUpdate(ProgressObject... values) {
            super.onProgressUpdate(values);

            // Loop through all ProgressObjects
            for (ProgressObject progressObject : values)
            {
                // Add the polyline to the map
                Polyline polyline = googleMap.addPolyline(progressObject.polylineOptions);
                // Draws segments above map elements left at the default z-index.
                polyline.setZIndex(1.0f);

                // Set the polyline on the segment
                progressObject.segment.setPolyline(polyline);

                if (progressCallback != null)
                {
                    progressCallback.listen(progressObject.segment);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Notify the complete listener
            if (completeCallback != null)
            {
                completeCallback.listen();
            }
        }

        @Override
        @SafeVarargs
        protected final Void doInBackground(ParametersObject<T>... parametersObjects) {

            // Only the first parameters object is used; any further ones are ignored.
            ParametersObject<T> parameters = parametersObjects[0];

            // Get a reference to the settings object
            T settings = parameters.getSettings();

            // Get a reference to the context object
            Context context = settings.getContext();

            // Get a reference to the chainage database
            SQLiteDatabase db = settings.getChainageDatabase();

            // Get the colours for the four segment states
            int normalColor = context.getResources().getColor(R.color.segment_default);
            int accomplishedColor = context.getResources().getColor(R.color.segment_accomplished);
            int selectedColor = context.getResources().getColor(R.color.segment_selected);
            int segmentVisitedColor = context.getResources().getColor(R.color.segment_visited);

            // Get the list of nearest chainage points from the Location Log
            List<ChainagePoint> chainagePoints = getVisitedChainagePoints(settings);

            // Loop through all segments
            for (Segment segment : parameters.getSegments())
            {
                // Get the polyline options for the segment
                PolylineOptions polylineOptions = getPolylineOptions(db, segment.getPrimaryLocation(), segment.getLocation());

                // Make sure we have a valid Polyline object
                if (polylineOptions != null)
                {
                    // Does the segment have something here
                    if (isSegmentAccomplished(segment, parameters.getAccomplishedSegments()))
                    {
                        // Set the color to accomplished
                        polylineOptions.color(accomplishedColor);
                    }
                    // Is the segment currently selected, but not accomplished
                    else if (isSegmentSelected(segment, parameters.getSelectedSegments()))
                    {
                        // Set the color to selected
                        polylineOptions.color(selectedColor);
                    }
                    // Is the segment already visited
                    else if (isSegmentVisited(segment, chainagePoints)) {
                        polylineOptions.color(segmentVisitedColor);
                    }
                    else
                    {
                        // Set the color to normal
                        polylineOptions.color(normalColor);
                    }

                    // Each segment is drawn as soon as it is read, so the map fills in
                    // progressively.
                    publishProgress(new ProgressObject(segment, polylineOptions));
                }
            }

            return null;
        }

        // Get the list of nearest chainage points from the Location Log
        private List<ChainagePoint> getVisitedChainagePoints(T settings) {

            return GetNearestChainagePointsFromLocationLogTask.getNearestChainagePointsFromLocationLog(settings);
        }

        // Check if the segment is already visited
        private boolean isSegmentVisited(Segment segment, List<ChainagePoint> chainagePoints) {

            boolean isVisited = false;
            if (chainagePoints == null || chainagePoints.size() == 0) {
                return isVisited;
            }

            for (ChainagePoint chainagePoint : chainagePoints) {

                // Matching ignores case, on both primary location and location; a null location on
                // the segment would throw here.
                if (segment.getPrimaryLocation().equalsIgnoreCase(chainagePoint.PrimaryLocation) && segment.getLocation().equalsIgnoreCase(chainagePoint.Location)) {

                    isVisited = true;
                    break;
                }
            }

            return isVisited;
        }

        /**
         * Gets a flag indicating whether or not the segment is in the list of selected segments
         * @param segment The segment
         * @param selectedSegments The list of selected segments
         * @return Flag indicating whether or not the segment is selected
         */
        private boolean isSegmentSelected(Segment segment, List<Segment> selectedSegments) {

            boolean isSelected = false;

            // Are there any selected segments
            if (selectedSegments != null && selectedSegments.size() != 0)
            {

                // Loop through all selected segments
                for (Segment selectedSegment : selectedSegments)
                {

                    // Compare the primary location and location properties
                    if (segment.getPrimaryLocation().equalsIgnoreCase(selectedSegment.getPrimaryLocation()) && segment.getLocation().equalsIgnoreCase(selectedSegment.getLocation()))
                    {

                        // Mark as selected
                        isSelected = true;
                        break;
                    }
                }
            }

            return isSelected;
        }

        /**
         * Gets a flag indicating whether or not the segment is in the list of accomplished segments
         * @param segment The segment
         * @param accomplishedSegments The list of accomplished segments
         * @return Flag indicating whether or not the segment is accomplished
         */
        private boolean isSegmentAccomplished(Segment segment, List<Segment> accomplishedSegments) {

            boolean isComplete = false;

            // Are there any completed segments
            if (accomplishedSegments != null && accomplishedSegments.size() != 0)
            {

                // Loop through all accomplished segments
                for (Segment completedSegment : accomplishedSegments)
                {

                    // Compare the primary location and location properties
                    if (segment.getPrimaryLocation().equalsIgnoreCase(completedSegment.getPrimaryLocation()) && segment.getLocation().equalsIgnoreCase(completedSegment.getLocation()))
                    {

                        // Mark as complete
                        isComplete = true;
                        break;
                    }
                }
            }

            return isComplete;
        }

        /**
         * Gets the PolylineOptions object used to draw the segment on the map
         * @param db A reference to the chainage database
         * @param primaryLocation The primary location of the segment
         * @param location The location of the segment
         * @return A PolylineOptions object containing the geographic extents of the segment, null if unable to read any chainage points
         */
        private PolylineOptions getPolylineOptions(SQLiteDatabase db, String primaryLocation, String location)
        {

            // Create a new polyline options object
            PolylineOptions polylineOptions = new PolylineOptions();

            // Initialise the arguments array
            String[] arguments = new String[2];
            arguments[0] = primaryLocation;
            arguments[1] = location;

            boolean hasValues = false;
            Cursor cursor = null;

            try
            {

                // Execute the query
                cursor = db.rawQuery(sql, arguments);

                // Make sure we have a valid Cursor instance
                if (cursor != null)
                {

                    // Move to first record
                    if (cursor.moveToFirst())
                    {

                        // Loop through all records
                        while (!cursor.isAfterLast())
                        {

                            hasValues = true;

                            // Get the lat, lng
                            double lat = cursor.getDouble(latIndex);
                            double lng = cursor.getDouble(lngIndex);

                            // Add to the PolylineOptions
                            polylineOptions.add(new LatLng(lat, lng));

                            cursor.moveToNext();
                        }
                    }
                }

            }
            finally
            {

                if (cursor != null)
                {
                    // Closed in finally so a failed read does not leak the cursor.
                    cursor.close();
                }
            }

            // Was any data loaded
            if (!hasValues)
            {
                // Null tells the caller to skip the segment, so segments with no chainage points
                // are never drawn or published.
                return null;
            }
            else
            {
                return polylineOptions;
            }

        }

    }

    /**
     * Represents an object passed in the publishProgress method
     */
    private static class ProgressObject {

        private Segment segment;
        private PolylineOptions polylineOptions;

        public ProgressObject(Segment segment, PolylineOptions polylineOptions)
        {
            this.segment = segment;
            this.polylineOptions = polylineOptions;
        }
    }

}
