/*
 * Subclasses turn a cursor row into a key and look up the object for that key. getObject(cursor)
 * caches by key and asks the subclass's database lookup, using the settings' default database,
 * only the first time a key appears.
 */
package com.albevia.fibre.helpers;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.fibre.classes.FibreSettings;

import java.util.HashMap;

/**
 * Remembers the object looked up for each key, so that marker rows sharing a key (a symbol, a
 * type) query the database once.
 */
public abstract class MapMarkerBitmapHashMapHelper<T, S extends FibreSettings> {

    public abstract String getKey(CursorOptimiser cursorOptimiser);

    public abstract T getObject(SQLiteDatabase database, CursorOptimiser cursorOptimiser);

    private final S settings;
    /**
     * Grows with each new key and is never cleared here, so a value stays as first read for the
     * whole life of the helper; a null key is kept like any other.
     */
    private final HashMap<String, T> objects = new HashMap<>();

    public MapMarkerBitmapHashMapHelper(S settings) {
        this.settings = settings;
    }

    /**
     * A null object is remembered too, so a missing key is not looked up again.
     */
    public T getObject(CursorOptimiser cursorOptimiser) {
        String key = getKey(cursorOptimiser);
        if (!objects.containsKey(key)) {
            objects.put(key, getObject(settings.getDefaultDatabase(), cursorOptimiser));
        }
        return objects.get(key);
    }
}
