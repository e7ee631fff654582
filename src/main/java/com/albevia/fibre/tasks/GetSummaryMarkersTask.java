/*
 * Supplies the per-cell marker for the grid that GetSummaryMarkersTaskBase walks. It counts the
 * rows inside one cell and, if there are any, returns a marker at the cell's centre whose icon is
 * a red summary bitmap drawn with that count.
 */
package com.albevia.fibre.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.albevia.common.classes.SelectionObject;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.helpers.MapHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class GetSummaryMarkersTask extends GetSummaryMarkersTaskBase {

    public GetSummaryMarkersTask(Context context, ObjectCallback<MarkerOptions> progressCallback, Callback completedCallback, Callback cancelledCallback){
        super(context, progressCallback, completedCallback, cancelledCallback);
    }

    @Override
    protected MarkerOptions getMarkerOptions(Context context, SQLiteDatabase database, String tableName, String selection, LatLngBounds bounds, SelectionObject cellSelectionObject, boolean addSelectionArgsToSelection, boolean addSelectionToSelectionArgs){
        // The count uses the cell selection built by the base class, which already merges the cell
        // bounds with the caller's filter.
        int count = getCellCount(database, tableName, cellSelectionObject);
        // Returning null makes the base class publish nothing for an empty cell.
        if(count == 0){
            return null;
        }
        // The marker sits at the centre of the cell bounds, not at any row's own position.
        LatLng latLng = LocationHelper.getCentralLocation(bounds);
        BitmapDescriptor summaryMarkerBitmap = BitmapDescriptorFactory.fromBitmap(MapHelper.getMarkerSummaryBitmap(getContext(), count, Color.RED));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(summaryMarkerBitmap);
        return markerOptions;
    }
}
