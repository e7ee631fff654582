/*
 * Exposes the settings database through a content provider with its own authority, reusing the
 * generic provider machinery it extends. Its static block registers three routes: the SQLite
 * schema table sqlite_master, the UIWindowProperty table as a whole, and a single UIWindowProperty
 * row addressed by a numeric id. The first path segment of a URI is taken as the table name, and
 * getType maps each match code to a list or item MIME type. All access goes to the settings.db
 * file instead of the application's default database.
 */
package com.albevia.fibre.contentproviders;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.albevia.fibre.classes.ApplicationDatabaseManager;

import java.util.List;

public class SettingsContentProvider extends GenericContentProvider {

    // ========================================================
    // Constants
    // ========================================================

    public static final String AUTHORITY = GenericLookupContentProvider.AUTHORITY_ROOT + "SettingsContentProvider";

    /**
     * sqlite_master is SQLite's own schema table, so this route lets callers read the table and
     * index definitions in settings.db.
     */
    public static final String TABLE_SQLITE_MASTER = "sqlite_master";

    public static final Uri CONTENT_URI_SQLITE_MASTER = Uri.parse("content://" + AUTHORITY + "/" + SettingsContentProvider.TABLE_SQLITE_MASTER);
    /**
     * The 1000-series match codes distinguish this provider's routes when the matcher is asked
     * which route a URI hit.
     */
    private static final int URI_SQLITE_MASTER_ALL = 1000;
    public static final String CONTENT_TYPE_SQLITE_MASTER = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + SettingsContentProvider.TABLE_SQLITE_MASTER;

    public static final Uri CONTENT_URI_UI_WINDOW_PROPERTY = Uri.parse("content://" + AUTHORITY + "/" + "UIWindowProperty");
    private static final int URI_UI_WINDOW_PROPERTY_ALL = 1001;
    public static final String CONTENT_TYPE_UI_WINDOW_PROPERTY = ContentResolver.CURSOR_DIR_BASE_TYPE + " / " + "UIWindowProperty";

    private static final int URI_UI_WINDOW_PROPERTY_SINGLE = 1002;
    public static final String CONTENT_ITEM_TYPE_UI_WINDOW_PROPERTY = ContentResolver.CURSOR_ITEM_BASE_TYPE + " / " + "UIWindowProperty";

    /**
     * Relative file name handed to ApplicationDatabaseManager, which supplies the helper used for
     * every query through this provider.
     */
    private static final String DATABASE_NAME = "settings.db";

    // ========================================================
    // URI building
    // ========================================================

    public static final String getSinglePath(final String basePath) {
        // For "UIWindowProperty" this yields "UIWindowProperty/#"; in a UriMatcher pattern "#"
        // matches one segment made only of digits, so a non-numeric id does not match.
        return String.format("%s/#", basePath);
    }

    // ========================================================
    // Static constructor
    // ========================================================

    static {
        // Adds these routes to the inherited uriMatcher under this provider's authority, so they
        // sit beside any routes already registered on that matcher.
        uriMatcher.addURI(AUTHORITY, SettingsContentProvider.TABLE_SQLITE_MASTER, URI_SQLITE_MASTER_ALL);
        uriMatcher.addURI(AUTHORITY, "UIWindowProperty", URI_UI_WINDOW_PROPERTY_ALL);
        uriMatcher.addURI(AUTHORITY, getSinglePath("UIWindowProperty"), URI_UI_WINDOW_PROPERTY_SINGLE);
    }

    // ========================================================
    // Protected / Override Methods
    // ========================================================

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return ApplicationDatabaseManager.getDatabaseHelper(getContext(), DATABASE_NAME);
    }

    /**
     * Derives the table name from the path rather than from the match code.
     */
    @Override
    public String getTable(final Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A URI with no path segments yields null, so no table can be resolved for it.
        if (segments.size() == 0) return null;
        return segments.get(0);
    }

    /**
     * Unlike the lookup provider, an unmatched URI here returns null instead of throwing.
     */
    @Override
    public String getType(@NonNull final Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case URI_SQLITE_MASTER_ALL:
                type = CONTENT_TYPE_SQLITE_MASTER;
                break;
            case URI_UI_WINDOW_PROPERTY_ALL:
                type = CONTENT_TYPE_UI_WINDOW_PROPERTY;
                break;
            case URI_UI_WINDOW_PROPERTY_SINGLE:
                type = CONTENT_ITEM_TYPE_UI_WINDOW_PROPERTY;
                break;
        }
        return type;
    }

    /**
     * Returns this provider's own authority, so any inherited code that builds or checks URIs from
     * getAuthority uses it rather than the parent's.
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }
}
