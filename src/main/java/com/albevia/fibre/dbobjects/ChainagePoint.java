/*
 * Maps rows of a local SQLite chainage table to objects and answers location queries against that
 * file. Every query path first opens the database through getChainageDatabase, which moves any
 * legacy-named file into place before opening it. Nearest-point lookups build a latitude/longitude
 * bounding box around the target, read the candidate rows through a projection limited to columns
 * present in this file, and scan them for the closest row. promptForChainageIfRequired combines
 * these lookups with user settings to either return the nearest point directly or open a picker
 * dialog, reporting the result through a callback.
 */
package com.albevia.fibre.dbobjects;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.fragments.SelectChainagePointDialogFragment;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

@DbTableInfo(localTableName = ChainagePoint.LOCAL_TABLE_NAME, serverTableName = ChainagePoint.SERVER_TABLE_NAME, labelSingular = "Chainage Point", labelPlural = "Chainage Points")
public class ChainagePoint extends LatLngDbObject {

    private static final long serialVersionUID = 1L;

    public static final String SQL_CHAINAGE = "select _id, Latitude, Longitude, PrimaryLocation, Location, Chainage from Chainage";

    /**
     * Older file name; renameLegacyChainageDatabaseIfRequired copies a file with this name to
     * DATABASE_NAME and then deletes it.
     */
    public static final String DATABASE_NAME_LEGACY = "Chainage.db";
    public static final String DATABASE_NAME = "chainage.db";
    public static final String LOCAL_TABLE_NAME = "Chainage";

    /**
     * The Setting table and its name/value columns hold metadata such as the download time written
     * by setChainageDownloadedDate.
     */
    public static final String T_SETTING = "Setting";
    public static final String C_SETTING_NAME = "SettingName";
    public static final String C_SETTING_VALUE = "SettingValue";
    public static final String SETTING_DOWNLOAD_DATE_TIME = "DownloadDateTime";

    public static final String SERVER_TABLE_NAME = "Chainage Point";

    public static final String C_ID = "ID";
    public static final String C_LOCATION_CATEGORY = "LocationCategory";
    public static final String C_SUB_LOCATION = "SubLocation";
    public static final String C_CARRIAGEWAY_NUMBER = "CarriagewayNumber";
    public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
    public static final String C_LOCATION = "Location";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_STREET = "Street";
    public static final String C_CHAINAGE = "Chainage";
    public static final String C_RESPONSE_TIME = "ResponseTime";
    public static final String C_LATITUDE = "Latitude";
    public static final String C_LONGITUDE = "Longitude";
    public static final String C_CHAINAGE_INDEX = "ChainageIndex";
    public static final String C_DISPLAY_INDEX = "DisplayIndex";

    @DbColumnInfo(label = "Location Category", columnName = C_LOCATION_CATEGORY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationCategory;

    @DbColumnInfo(label = "Sub Location", columnName = C_SUB_LOCATION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SubLocation;

    @DbColumnInfo(label = "Carriageway Number", columnName = C_CARRIAGEWAY_NUMBER, dataType = DbColumnInfo.DataTypeEnum.ID)
    public String CarriagewayNumber;

    @DbColumnInfo(label = "ID", columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.ID)
    public String ID;

    @DbColumnInfo(label = "Primary Location", columnName = C_PRIMARY_LOCATION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String PrimaryLocation;

    @DbColumnInfo(label = "Location", columnName = C_LOCATION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Location;

    @DbColumnInfo(label = "SiteName", columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;

    @DbColumnInfo(label = "Street", columnName = C_STREET, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Street;

    @DbColumnInfo(label = "Chainage", columnName = C_CHAINAGE, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Chainage;

    @DbColumnInfo(label = "Response Time", columnName = C_RESPONSE_TIME, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double ResponseTime;

    @DbColumnInfo(label = "Chainage Index", columnName = C_CHAINAGE_INDEX, dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer ChainageIndex;

    @DbColumnInfo(label = "Display Index", columnName = C_DISPLAY_INDEX, dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer DisplayIndex;

    /**
     * Display colour kept only in memory; unlike the columns above it carries no DbColumnInfo
     * annotation.
     */
    private Integer colour;

    public Integer getColour() {
        return colour;
    }

    public void setColour(Integer colour) {
        this.colour = colour;
    }

    @Override
    public String getSnippetColumnName() {
        return super.getSnippetColumnName();
    }

    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U sourceObject, boolean ignoreArrays) {

    }

    /**
     * Both are filled in by getNearestPoint(Cursor, LatLng): DistanceValue is the squared
     * difference in degrees, used only for ranking, and DistanceInMetres is the real distance,
     * computed only for a row that becomes the current best.
     */
    public double DistanceValue;
    public double DistanceInMetres;

    public static final String NO_NEARBY_POINT = "No chainage point found nearby";

    public ChainagePoint() {
    }

    public ChainagePoint(Cursor cursor) {
        super(cursor);
    }

    /**
     * Orders points west to east; a point with no LatLng compares equal to everything, so such
     * points are left wherever the sort puts them.
     */
    public static Comparator<ChainagePoint> getLongitudeComparator() {
        return new Comparator<ChainagePoint>() {

            @Override
            public int compare(ChainagePoint object1, ChainagePoint object2) {
                if (object1.getLatLng() == null || object2.getLatLng() == null) {
                    return 0;
                }

                double lng1 = object1.getLatLng().longitude;
                double lng2 = object2.getLatLng().longitude;

                return lng1 < lng2 ? -1 : lng1 == lng2 ? 0 : 1;
            }
        };
    }

    /**
     * The CREATE has no IF NOT EXISTS, so if the Setting table is already present it throws, the
     * catch logs it, and the INSERT is skipped. The timestamp is formatted straight into the SQL
     * text.
     */
    public static void setChainageDownloadedDate(SQLiteDatabase database) {
        try {
            database.execSQL(String.format("CREATE TABLE %s ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT)",
                    ChainagePoint.T_SETTING, ChainagePoint.C_SETTING_NAME, ChainagePoint.C_SETTING_VALUE));
            database.execSQL(String.format("INSERT INTO %s (%s, %s) VALUES ('%s', '%s')",
                    ChainagePoint.T_SETTING, ChainagePoint.C_SETTING_NAME, ChainagePoint.C_SETTING_VALUE,
                    ChainagePoint.SETTING_DOWNLOAD_DATE_TIME, DateFormatHelper.getStorageDateString()));
        } catch (Exception ex) {
            Log.e("setChainageDLDate", ex.getMessage());
        }
    }

    public static void showMustDownloadChainageMessage(Activity activity) {
        AlertHelper.showAlert(activity, "No Chainage Data", "You must download the chainage data before you can perform this action");
    }

    /* Locations */

    public static List<ChainagePoint> getNearestChainagePointsFromLatLngs(Context context, SQLiteDatabase database, List<LatLng> latLngs, int distanceInMetres) {
        return getNearestChainagePointsFromLatLngs(context, database, latLngs, distanceInMetres, null);
    }

    /**
     * count receives a 1-based progress index before each lookup (1, 2, 3 for three inputs), or a
     * single 1 when latLngs is null. Inputs with no point in range add nothing, so the result can
     * be shorter than the input and indices do not line up with it.
     */
    public static List<ChainagePoint> getNearestChainagePointsFromLatLngs(Context context, SQLiteDatabase database, List<LatLng> latLngs, int distanceInMetres, ObjectCallback<Integer> count) {
        List<ChainagePoint> points = new ArrayList<>();

        if (latLngs == null) {
            if (count != null) {
                count.listen(1);
            }
            return points;
        }

        int listCount = 0;

        for (LatLng latLng : latLngs) {
            listCount++;
            if (count != null) {
                count.listen(listCount);
            }

            ChainagePoint chainagePoint = getNearestPoint(context, database, latLng, distanceInMetres);
            if (chainagePoint != null) {
                points.add(chainagePoint);
            }
        }

        return points;
    }

    /**
     * Returns null when the chainage file or table is missing or when any of the three keys is
     * empty. The chainage value is bound as a string argument, so it must match the stored value
     * as SQLite compares it.
     */
    public static ChainagePoint get(Context context, String primaryLocation, String location, String chainage) {
        if (!ChainagePoint.chainageDbExists(context)) {
            return null;
        }

        SQLiteDatabase chainagePointDatabase = getChainageDatabase(context);

        if (TextUtils.isEmpty(primaryLocation) || TextUtils.isEmpty(location) || TextUtils.isEmpty(chainage)) {
            return null;
        }

        String filter = FilterHelper.combineFilters(new String[]{
                FilterHelper.getEqualsSelectionArgFilter(ChainagePoint.C_PRIMARY_LOCATION),
                FilterHelper.getEqualsSelectionArgFilter(ChainagePoint.C_LOCATION),
                FilterHelper.getEqualsSelectionArgFilter(ChainagePoint.C_CHAINAGE)
        });

        String[] filterArgs = new String[]{primaryLocation, location, chainage};

        return DbObject.getObjectBySelection(ChainagePoint.class, chainagePointDatabase, filter, filterArgs);
    }

    /**
     * Runs SELECT DISTINCT Street, so the count is the number of distinct street values, not the
     * number of rows.
     */
    public static long getRoadCount(Context context) {
        SQLiteDatabase database = getChainageDatabase(context);
        String sql = "SELECT DISTINCT Street FROM " + ChainagePoint.getObjectTableName();
        return DbObject.getCount(database, sql, null);
    }

    public static long getPointCount(Context context) {
        SQLiteDatabase database = getChainageDatabase(context);
        return DbObject.getCount(database, ChainagePoint.getObjectTableName(), null, null);
    }

    /**
     * Every exit calls the callback exactly once: null for a null position, a missing database, or
     * no point in range; otherwise the nearest point or the outcome of the picker dialog. The
     * nearest-point check happens first, so the dialog is never shown when nothing is in range.
     */
    public static <S extends FibreSettings> void promptForChainageIfRequired(FragmentActivity activity, S settings, LatLng latLng, ObjectCallback<ChainagePoint> callback) {
        if (latLng == null) {
            callChainagePointCallback(callback, null);
            return;
        }

        Context context = settings.getContext();

        if (!ChainagePoint.chainageDbExists(context)) {
            callChainagePointCallback(callback, null);
            return;
        }

        ChainagePoint nearestPoint = ChainagePoint.getNearestPoint(settings, latLng);
        if (nearestPoint == null) {
            callChainagePointCallback(callback, null);
            return;
        }

        if (ChainagePoint.shouldPromptForChainage(settings, latLng)) {
            selectChainagePointFromMap(activity, settings, latLng, callback);
        } else {
            callChainagePointCallback(callback, nearestPoint);
        }
    }

    /**
     * Cancelling the dialog reports null, and choosing a point reports that point; both go through
     * the null-safe callback helper.
     */
    private static <S extends FibreSettings> void selectChainagePointFromMap(FragmentActivity activity, S settings, LatLng latLng, ObjectCallback<ChainagePoint> callback) {
        SelectChainagePointDialogFragment fragment = SelectChainagePointDialogFragment.instanceOf(settings, latLng);

        fragment.setOnCancelListener(() -> callChainagePointCallback(callback, null));

        fragment.setOnSelectCallback((ObjectCallback<ChainagePoint>) chainagePoint -> callChainagePointCallback(callback, chainagePoint));

        fragment.show(activity.getSupportFragmentManager(), "SelectChainage");
    }

    private static void callChainagePointCallback(ObjectCallback<ChainagePoint> callback, ChainagePoint chainagePoint) {
        if (callback == null) {
            return;
        }

        callback.listen(chainagePoint);
    }

    public static <S extends FibreSettings> boolean shouldPromptForChainage(S settings, LatLng latLng) {
        return shouldPromptForChainage(settings.getContext(), settings, latLng);
    }

    /**
     * Example with setting 2: two rows in the box with (PrimaryLocation, Location) pairs ("M1",
     * "North") and ("M1", "South") give a count of 2, so the user is prompted; a single pair gives
     * 1, and no prompt is shown.
     */
    public static boolean shouldPromptForChainage(Context context, FibreSettings settings, LatLng latLng) {
        SQLiteDatabase database = getChainageDatabase(context);

        int chainageDistanceInMetres = UserSetting.getChainageDistanceValue(settings);
        int chainageSettingValue = UserSetting.getChainagePromptValue(settings);

        // 3 always prompts, 2 prompts only when several locations are nearby
        return chainageSettingValue == 3 ||
                (chainageSettingValue == 2 &&
                        getDistinctLocationCount(database, latLng, chainageDistanceInMetres) > 1);
    }

    /**
     * Returns null if the table or the bounds are missing; otherwise the caller owns the returned
     * cursor and must close it.
     */
    public static Cursor getLocalPoints(SQLiteDatabase chainageDatabase, LatLng latLng, int distanceInMetres) {
        if (!DbObject.tableExistsLocally(chainageDatabase, ChainagePoint.class)) {
            return null;
        }

        LatLngBounds latLngBounds = LocationHelper.getLatLngBounds(latLng, distanceInMetres);
        if (latLngBounds == null) {
            return null;
        }

        // Get list of columns
        String[] columnList = getProjection(chainageDatabase);

        return DbObject.getCursor(chainageDatabase, false, getTableName(ChainagePoint.class), columnList,
                getLatLngBoundsSelection(latLngBounds, C_LATITUDE, C_LONGITUDE), null, null, null, null, null);
    }

    /**
     * The first five columns are always requested. Each optional column is added only when
     * columnExists finds it, so older chainage files that lack these columns can still be queried
     * without an unknown-column error.
     */
    private static String[] getProjection(SQLiteDatabase database) {
        // Get list of columns

        List<String> columnList = new ArrayList<>();

        columnList.add("_id");
        columnList.add(C_LATITUDE);
        columnList.add(C_LONGITUDE);
        columnList.add(C_CHAINAGE);
        columnList.add(C_STREET);

        if (ChainagePoint.primaryLocationFieldExists(database)) {
            columnList.add(C_PRIMARY_LOCATION);
        }
        if (ChainagePoint.locationFieldExists(database)) {
            columnList.add(C_LOCATION);
        }
        if (ChainagePoint.responseTimeFieldExists(database)) {
            columnList.add(C_RESPONSE_TIME);
        }
        if (ChainagePoint.locationCategoryFieldExists(database)) {
            columnList.add(C_LOCATION_CATEGORY);
        }
        if (ChainagePoint.carriagewayNumberFieldExists(database)) {
            columnList.add(C_CARRIAGEWAY_NUMBER);
        }
        if (ChainagePoint.subLocationFieldExists(database)) {
            columnList.add(C_SUB_LOCATION);
        }

        return columnList.toArray(new String[columnList.size()]);
    }

    /**
     * Picks the most specific location columns present, falling back to Street, and counts rows of
     * the DISTINCT query. With both PrimaryLocation and Location present, each distinct pair
     * counts once. Returns 0 when no cursor comes back.
     */
    public static int getDistinctLocationCount(SQLiteDatabase database, LatLng latLng, int distanceInMetres) {
        String selectColumns;

        boolean plFieldExists = ChainagePoint.primaryLocationFieldExists(database);
        boolean lFieldExists = ChainagePoint.locationFieldExists(database);

        if (plFieldExists && lFieldExists) {
            selectColumns = String.format("%s, %s", C_PRIMARY_LOCATION, C_LOCATION);
        } else if (plFieldExists) {
            selectColumns = C_PRIMARY_LOCATION;
        } else if (lFieldExists) {
            selectColumns = C_LOCATION;
        } else {
            selectColumns = C_STREET;
        }

        String sql = String.format("SELECT DISTINCT %s FROM %s WHERE %s",
                selectColumns,
                ChainagePoint.getTableName(ChainagePoint.class),
                getLatLngBoundsSelection(LocationHelper.getLatLngBounds(latLng, distanceInMetres), C_LATITUDE, C_LONGITUDE));

        Cursor cursor = DbObject.getCursor(database, sql, null);

        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * When the table is missing the callback receives null straight away; otherwise the cursor is
     * delivered through getCursorAsync, and the receiver is responsible for closing it.
     */
    public static void getNearestPointCursorAsync(SQLiteDatabase chainageDatabase, LatLng latLng, ObjectCallback<Cursor> cursorCallback, int distanceInMetres) {
        if (!DbObject.tableExistsLocally(chainageDatabase, ChainagePoint.class)) {
            cursorCallback.listen(null);
            return;
        }

        LatLngBounds latLngBounds = LocationHelper.getLatLngBounds(latLng, distanceInMetres);

        // Get list of columns
        String[] columnList = getProjection(chainageDatabase);
        DbObject.getCursorAsync(chainageDatabase, false, getTableName(ChainagePoint.class), columnList,
                getLatLngBoundsSelection(latLngBounds, C_LATITUDE, C_LONGITUDE), null, null, null, null, null, cursorCallback);
    }

    // Ensure an index exists to improve the speed of retrieving by display index and latitude
    public static void ensureOptimisationIndexExists(SQLiteDatabase database) {
        try {
            String indexName = "IDX_CHAINAGE_" + C_LATITUDE;
            String sql = String.format("CREATE INDEX IF NOT EXISTS [%s] ON [" + LOCAL_TABLE_NAME + "]([" + C_DISPLAY_INDEX + "], [" + C_LATITUDE + "] ASC)", indexName);
            database.execSQL(sql);
        } catch (Exception ex) {
            Log.e("ChainagePoint", String.format("ensureOptimisationIndexExists: %s", ex.getMessage()));
        }
    }

    /**
     * Composite index on (PrimaryLocation, Location), the pair that get() and
     * getDistinctLocationCount filter on. Errors are logged and swallowed.
     */
    public static void ensureLocationIndexExists(SQLiteDatabase database) {
        try {
            String indexName = "IDX_CHAINAGE_Primary_Location_Location";
            String sql = String.format("CREATE INDEX IF NOT EXISTS [%s] ON [" + LOCAL_TABLE_NAME + "]([%s], [%s])", indexName, C_PRIMARY_LOCATION, C_LOCATION);
            database.execSQL(sql);
        } catch (Exception ex) {
            Log.e("ChainagePoint", String.format("ensureLocationIndexExists: %s", ex.getMessage()));
        }
    }

    public static boolean locationFieldExists(SQLiteDatabase database) {
        return DbObject.columnExists(database, ChainagePoint.class, C_LOCATION);
    }

    public static boolean primaryLocationFieldExists(SQLiteDatabase database) {
        return DbObject.columnExists(database, ChainagePoint.class, C_PRIMARY_LOCATION);
    }

    public static boolean responseTimeFieldExists(SQLiteDatabase database) {
        return DbObject.columnExists(database, ChainagePoint.class, C_RESPONSE_TIME);
    }

    public static boolean locationCategoryFieldExists(SQLiteDatabase database) {
        return DbObject.columnExists(database, ChainagePoint.class, C_LOCATION_CATEGORY);
    }

    public static boolean carriagewayNumberFieldExists(SQLiteDatabase database) {
        return DbObject.columnExists(database, ChainagePoint.class, C_CARRIAGEWAY_NUMBER);
    }

    public static boolean subLocationFieldExists(SQLiteDatabase database) {
        return DbObject.columnExists(database, ChainagePoint.class, C_SUB_LOCATION);
    }

    /**
     * True only when the file opens and both PrimaryLocation and Location columns exist.
     */
    public static boolean hasPLandL(Context context) {
        SQLiteDatabase database = getChainageDatabase(context);

        if (database == null) {
            return false;
        }

        return (ChainagePoint.primaryLocationFieldExists(database) && ChainagePoint.locationFieldExists(database));
    }

    /**
     * Outcomes: with no legacy file, nothing happens; when both files exist, the legacy file is
     * deleted and the current one kept; otherwise the legacy file is copied to the new name and
     * then deleted. If the copy throws, the legacy file is left in place and the error is logged.
     */
    public static void renameLegacyChainageDatabaseIfRequired(Context context) {
        if (context == null) return;

        File legacyDatabase = context.getDatabasePath(DATABASE_NAME_LEGACY);

        if (!legacyDatabase.exists()) return;

        File database = context.getDatabasePath(DATABASE_NAME);

        if (database.exists()) {
            FileUtils.deleteQuietly(legacyDatabase);
            return;
        }

        try {
            FileUtils.copyFile(legacyDatabase, database);
            FileUtils.deleteQuietly(legacyDatabase);
        } catch (IOException e) {
            Log.e("renameLegacyChainageDb", e.getMessage());
        }
    }

    /**
     * Checks that the file exists on disk before opening it through the database helper, then
     * requires the chainage table to be present as well. A file without the table counts as no
     * chainage data.
     */
    public static boolean chainageDbExists(Context context) {
        if (context == null) {
            return false;
        }

        renameLegacyChainageDatabaseIfRequired(context);

        final String chainageDbPath = context.getDatabasePath(DATABASE_NAME).getPath();
        File chainageDbFile = new File(chainageDbPath);
        if (!chainageDbFile.exists()) {
            return false;
        }

        SQLiteDatabase database = ChainagePoint.getChainageDatabase(context);

        return DbObject.tableExistsLocally(database, ChainagePoint.class);
    }

    /**
     * Runs the legacy rename first, so callers always open the current file name.
     */
    public static SQLiteDatabase getChainageDatabase(Context context) {
        renameLegacyChainageDatabaseIfRequired(context);

        return ApplicationDatabaseManager.getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
    }

    /**
     * The positional indexes let one argument list fill both halves of the query: %1 and %2 are
     * the column names, %3 and %4 the south-west corner, and %5 and %6 the north-east corner.
     * Example: sw (51.5, -0.2) and ne (51.6, -0.1) give "Latitude >= 51.500000 AND Latitude <=
     * 51.600000 AND Longitude >= -0.200000 AND Longitude <= -0.100000", since %f prints six
     * decimals.
     */
    private static String getLatLngBoundsSelection(LatLngBounds latLngBounds, String latitudeFieldName, String longitudeFieldName) {
        String latitudeFormat = "%1$s >= %3$f AND %1$s <= %5$f";
        String longitudeFormat = "%2$s >= %4$f AND %2$s <= %6$f";

        // Fixed locale so the numbers always use a decimal point in the SQL
        String selection = String.format(Locale.US, latitudeFormat + " AND " + longitudeFormat,
                latitudeFieldName, longitudeFieldName,
                latLngBounds.southwest.latitude, latLngBounds.southwest.longitude,
                latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);

        return selection;
    }

    /**
     * The search radius comes from settings.getChainageDistanceInMetres.
     */
    public static <S extends FibreSettings> ChainagePoint getNearestPoint(S settings, LatLng latLng) {
        int chainageDistanceInMetres = settings.getChainageDistanceInMetres();
        return getNearestPoint(settings.getContext(), latLng, chainageDistanceInMetres);
    }

    public static ChainagePoint getNearestPoint(Context context, LatLng latLng, int distanceMetres) {
        SQLiteDatabase database = ChainagePoint.getChainageDatabase(context);

        return getNearestPoint(context, database, latLng, distanceMetres);
    }

    public static String getObjectTableName() {
        return DbObject.getTableName(ChainagePoint.class);
    }

    /**
     * Any exception, including one from building the bounds or running the query, makes this
     * return null.
     */
    private static ChainagePoint getNearestPoint(Context context, SQLiteDatabase database, LatLng latLng, int distanceInMetres) {
        try {
            if (!ChainagePoint.chainageDbExists(context)) {
                return null;
            }

            if (!DbObject.tableExistsLocally(database, ChainagePoint.class)) {
                return null;
            }

            LatLngBounds latLngBounds = LocationHelper.getLatLngBounds(latLng, distanceInMetres);

            String selection = getLatLngBoundsSelection(latLngBounds, C_LATITUDE, C_LONGITUDE);

            Cursor cursor = DbObject.getCursor(database, false, getObjectTableName(), getProjection(database),
                    selection, null, null, null, null, null);

            return getNearestPoint(cursor, latLng);
        } catch (Exception ignored) {
            return null;
        }

    }

    /**
     * Rows are ranked by the squared difference in degrees, which is cheap but not a true
     * distance. Example: for target (51.0, 0.0), row A at (51.001, 0.001) scores 2e-6 and row B at
     * (51.002, 0.0) scores 4e-6, so A is kept. On a tie the earlier row wins because the test is
     * strict. The cursor is closed once it has been scanned.
     */
    public static ChainagePoint getNearestPoint(Cursor cursor, LatLng latLng) {
        ChainagePoint chainagePoint = null;

        if (latLng == null) {
            return null;
        }

        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ChainagePoint point = new ChainagePoint(cursor);

                    // point.Latitude and point.Longitude are unboxed here, so a row with a null
                    // coordinate throws; through the private overload, that exception becomes a
                    // null result.
                    point.DistanceValue = Math.pow(latLng.latitude - point.Latitude, 2) + Math.pow(latLng.longitude - point.Longitude, 2);

                    if (chainagePoint == null || point.DistanceValue < chainagePoint.DistanceValue) {

                        point.DistanceInMetres = LocationHelper.distanceBetweenPointsInMetres(
                                latitude, longitude, point.Latitude, point.Longitude
                        );

                        chainagePoint = point;
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return chainagePoint;
    }

    /**
     * A distinct query on Street alone; rows with a null Street together add one to the count.
     */
    public static long getRoadCount(SQLiteDatabase database) {
        final String[] columns = {C_STREET};

        Cursor cursor = DbObject.getCursor(database, true, getTableName(ChainagePoint.class), columns, null, null, null,
                null, null, null);

        long roadCount = 0;

        if (cursor != null) {
            roadCount = cursor.getCount();
            cursor.close();
        }

        return roadCount;
    }

    public static long getPointCount(SQLiteDatabase database) {
        return DbObject.getCount(database, ChainagePoint.class, null, null);
    }

    /**
     * Prefers PrimaryLocation and falls back to Street when PrimaryLocation is empty.
     */
    public String getStreetName() {
        return !TextUtils.isEmpty(PrimaryLocation) ? PrimaryLocation : Street;
    }

    /**
     * Example: PrimaryLocation "M1", Location "North" and Chainage 12.5 give "M1 | North | 12.5".
     * Empty parts are skipped along with their separator, and a null Chainage prints as "null".
     */
    public String getLocationString() {
        String location = "";

        if (!TextUtils.isEmpty(PrimaryLocation)) {
            location = String.format("%s | ", PrimaryLocation);
        }

        if (!TextUtils.isEmpty(Location)) {
            location = String.format("%s%s | ", location, Location);
        }

        location = String.format("%s%s", location, Chainage);

        return location;
    }

    /**
     * Returns null unless both coordinates are set; the longitude comparator depends on this.
     */
    @Override
    public LatLng getLatLng() {
        if (this.Latitude == null || this.Longitude == null) {
            return null;
        }

        return new LatLng(this.Latitude, this.Longitude);
    }

    /**
     * Uses the chainage value as the symbol text; a null value shows as "null".
     */
    @Override
    public MapSymbol getMapSymbol(Context context) {
        return new MapSymbol("", String.valueOf(this.Chainage), "");
    }

}
