/*
 * A subclass supplies the marker bitmap and any extra columns it reads. The base answers the
 * symbol-bitmap request with that bitmap and gives no info window by default.
 * getAllSymbolColumnNames builds the projection a marker query needs: _id and the coordinate
 * columns first, then the subclass's columns, with repeats dropped.
 */
package com.albevia.fibre.helpers;

import android.graphics.Bitmap;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the helpers that draw one map marker per cursor row: names the columns the query must
 * read and gives the marker its bitmap, info-window title and snippet.
 */
public abstract class MapMarkerBitmapHelperBase<S extends FibreSettings> extends SymbolBitmapHelperBase<S> {

    public abstract Bitmap createMapMarkerBitmap(MapCursorOptimiser cursorOptimiser);

    /**
     * The extra columns that createMapMarkerBitmap, getSnippetTitle and getSnippet read; may be
     * null.
     */
    public abstract String[] getCustomSymbolColumnNames();

    public MapMarkerBitmapHelperBase(S settings) {
        super(settings);
    }

    @Override
    public Bitmap getSymbolBitmap(MapCursorOptimiser cursorOptimiser) {
        // For a map row the symbol is the marker bitmap itself, so both requests give one image.
        return createMapMarkerBitmap(cursorOptimiser);
    }

    /**
     * No info window by default; a marker gets one only when both title and snippet are given.
     */
    public String getSnippetTitle(MapCursorOptimiser cursorOptimiser) {
        return null;
    }

    public String getSnippet(MapCursorOptimiser cursorOptimiser) {
        return null;
    }

    public String getLatitudeColumnName() {
        return "Latitude";
    }

    public String getLongitudeColumnName() {
        return "Longitude";
    }

    /**
     * _id, latitude and longitude, then the custom columns, each once (ignoring case).
     */
    public String[] getAllSymbolColumnNames() {
        List<String> columnNames = new ArrayList<>();
        // _id always comes first, and the coordinate names come from the overridable getters.
        addColumnName(columnNames, "_id");
        addColumnName(columnNames, getLatitudeColumnName());
        addColumnName(columnNames, getLongitudeColumnName());

        String[] customColumnNames = getCustomSymbolColumnNames();
        if (customColumnNames != null) {
            for (String columnName : customColumnNames) {
                addColumnName(columnNames, columnName);
            }
        }

        // For example, custom columns {"latitude", "Type", "type"} give {_id, Latitude, Longitude,
        // Type}; the first spelling of each name is kept.
        return columnNames.toArray(new String[0]);
    }

    private static void addColumnName(List<String> columnNames, String columnName) {
        for (String existing : columnNames) {
            // Compared ignoring case, as SQLite column names are case-insensitive.
            if (existing.equalsIgnoreCase(columnName)) {
                return;
            }
        }
        columnNames.add(columnName);
    }
}
