/*
 * Supplies map-marker content for chainage points read through a MapCursorOptimiser. The title
 * joins the primary location, location and chainage, and the snippet is the point's formatted
 * lat/lng. The marker bitmap is a blue point labelled with the chainage value.
 * getCustomSymbolColumnNames names the six columns the cursor is expected to carry for these
 * methods.
 */
package com.albevia.fibre.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class ChainagePointSymbolHelper<S extends FibreSettings> extends MapMarkerBitmapHelperBase<S> {
    public ChainagePointSymbolHelper(S settings) {
        super(settings);
    }

    @Override
    public String getSnippetTitle(MapCursorOptimiser cursor) {
        String primaryLocation = cursor.getString("PrimaryLocation");
        String location = cursor.getString("Location");
        String chainage = cursor.getString("Chainage");
        // Example: "A1", "B2" and "150" give "A1 | B2 | 150"; a null column value is printed as
        // "null" by String.format.
        return String.format("%s | %s | %s", primaryLocation, location, chainage);
    }

    @Override
    public String getSnippet(MapCursorOptimiser cursor) {
        LatLng latLng = cursor.getLatLng();
        return LocationHelper.getLatLngString(latLng);
    }

    @Override
    public String[] getCustomSymbolColumnNames() {

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("_id");
        arrayList.add("Latitude");
        arrayList.add("Longitude");
        arrayList.add("Chainage");
        arrayList.add("PrimaryLocation");
        arrayList.add("Location");
        return arrayList.toArray(new String[0]);
    }

    @Override
    public Bitmap createMapMarkerBitmap(MapCursorOptimiser cursor) {
        String chainage = getChainageString(cursor);
        // The label is the raw Chainage column text, drawn without any number formatting.
        return MapHelper.getPointAndTextBitmap(getContext(), chainage, Color.BLUE);
    }

    private String getChainageString(MapCursorOptimiser cursor)
    {
        return cursor.getString("Chainage");
    }
}
