/*
 * SQLiteOpenHelper for the location log database, shared through a lazily created static instance.
 * That instance opens the database at the path built from getRootPath and getDefaultFilename,
 * which both return the legacy constants, and onCreate runs the version 1 schema statements. A
 * static routine moves a legacy-named file to the new name, and the export methods copy the
 * database file to a given path or to the app's external downloads folder, reporting the outcome
 * in a Toast.
 */
package com.albevia.fibre.locationlogging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.albevia.common.helpers.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class LocationLogDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide shared helper, created with whichever Context the first getInstance call
     * supplies and kept afterwards.
     */
    private static LocationLogDatabaseHelper instance;

    private static final String ROOT_PATH_LEGACY = "locationLog";
    private static final String DATABASE_NAME_LEGACY = "locationLog.db";

    private static final String ROOT_PATH = "locationlog";
    private static final String DATABASE_NAME = "locationlog.db";

    /**
     * Schema version given to SQLiteOpenHelper; raising it would trigger onUpgrade, which makes no
     * changes.
     */
    public static final int CURRENT_VERSION = 1;

    /**
     * Returns silently on a null context or when no legacy file exists; a copy failure is only
     * logged, and the legacy file then stays in place because the delete is skipped.
     */
    private static void renameLegacyLocationLogDatabaseIfRequired(Context context) {
        if(context == null)
            return;  // don't bother if the context has not been initialised
        File legacy = context.getDatabasePath(getFullPathLegacy());
        if (!legacy.exists())
            return;  // nothing to do here if the old location log database does not exist!
        File renamed = context.getDatabasePath(getFullPath());
        if (renamed.exists()) {
            // if the new file already exists, simply delete the old one and be done with it
            FileUtils.deleteQuietly(legacy);
        } else {
            // if the new file does not exist, it's safe to copy the old file into a new file
            try {
                FileUtils.copyFile(legacy, renamed);
                FileUtils.deleteQuietly(legacy);
            } catch (IOException e) {
                Log.e("renameLegacyLocationLogDb", e.getMessage());
            }
        }
    }

    // get database for generic purpose
    public static SQLiteDatabase getDatabase(Context context) {
        // Opens the writable database of the shared instance, running onCreate first if the file
        // is new.
        return getInstance(context).getWritableDatabase();
    }

    // lazy load, any existing instance returned / or instance created
    public static LocationLogDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationLogDatabaseHelper(context, getFullPath());
        }
        return instance;
    }

    /**
     * Builds a backslash-separated relative name, e.g. root locationLog and file locationLog.db
     * give \locationLog\locationLog.db; the same string opens the database and locates its file
     * for export.
     */
    public static String getFullPath() {
        return String.format("\\%s\\%s", getRootPath(), getDefaultFilename());
    }

    public static String getFullPathLegacy() {
        return String.format("\\%s\\%s", ROOT_PATH_LEGACY, DATABASE_NAME_LEGACY);
    }

    /**
     * This constructor opens the file by the bare default name, not the path that getInstance
     * uses.
     */
    public LocationLogDatabaseHelper(Context context) {
        super(context, getDefaultFilename(), null, CURRENT_VERSION);
    }

    public LocationLogDatabaseHelper(Context context, String filename) {
        super(context, filename, null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (String s : getSqlStatements(CURRENT_VERSION)) {
            sqLiteDatabase.execSQL(s);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // nothing to do
    }

    /**
     * Any version other than 1 yields an empty list, so nothing would be created.
     */
    private ArrayList<String> getSqlStatements(int version) {
        ArrayList<String> statements = new ArrayList<>();
        if (version == 1)
            statements.addAll(getVersion1Statements());
        return statements;
    }

    private ArrayList<String> getVersion1Statements() {
        ArrayList<String> statements = new ArrayList<>();
        // The start time column is named Time, matching LocationLog.C_DATETIME; both time columns
        // are NOT NULL while the coordinates may be NULL.
        statements.add("CREATE TABLE [LocationLog] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [Latitude] NUMERIC NULL, [Longitude] NUMERIC NULL, [Time] TEXT NOT NULL, [EndDateTime] TEXT NOT NULL)");
        statements.add("CREATE INDEX [IDX_LOCATIONLOG_Latitude] ON [LocationLog] ([Latitude])");
        statements.add("CREATE INDEX [IDX_LOCATIONLOG_Longitude] ON [LocationLog] ([Longitude])");
        statements.add("CREATE INDEX [IDX_LOCATIONLOG_DateTime] ON [LocationLog] ([Time] DESC)");
        statements.add("CREATE INDEX [IDX_LOCATIONLOG_EndDateTime] ON [LocationLog] ([EndDateTime] DESC)");
        return statements;
    }

    public File exportDatabaseToExternalStorage(Context context) {
        return exportDatabaseToExternalStorage(context, getDefaultFilename());
    }

    /**
     * Returns the written file, or null if the folder is missing or not writable, the database
     * file does not exist, or the copy throws an IOException; each of these outcomes shows a short
     * Toast.
     */
    public File exportDatabaseToExternalStorage(Context context, String saveAsFilename) {
        File file = null;
        String message;
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder != null && folder.canWrite()) {
            File outputFile = new File(folder, saveAsFilename);
            try {
                if (exportDatabase(context, outputFile.getPath())) {
                    file = outputFile;
                    message = String.format("Database exported as %s in your external storage", outputFile.getName());
                } else {
                    message = "Database not found or could not be exported";
                }
            } catch (IOException e) {
                message = String.format("Could not export database: %s", e.getMessage());
            }
        } else {
            message = "Unable to export to the external storage. Please ensure the external storage card is valid and not in use.";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return file;
    }

    /**
     * Deletes any existing file at filePath first, then copies the database file found through
     * getFullPath; returns false without copying when there is no database file, by which point
     * the old output has already been deleted.
     */
    public boolean exportDatabase(Context context, String filePath) throws IOException {
        File outputFile = new File(filePath);
        File dbFile = context.getDatabasePath(getFullPath());
        if (outputFile.exists())
            outputFile.delete();
        // if we really do have a valid database...
        if (dbFile.exists()) {
            FileHelper.copyFile(
                    new FileInputStream(dbFile),
                    new FileOutputStream(outputFile));
            return true;
        }
        return false;
    }

    /**
     * Both name getters return the legacy constants, so getFullPath and getInstance resolve to the
     * legacy file name.
     */
    public static String getDefaultFilename() {
        return DATABASE_NAME_LEGACY;
    }

    public static String getRootPath() {
        return ROOT_PATH_LEGACY;
    }

}
