/*
 * Notified with the new coordinates when the map's LatLng changes.
 */
package com.albevia.fibre.listeners;

import com.google.android.gms.maps.model.LatLng;

public interface MapLatLngListener {
    void mapLatLngChanged(LatLng latLng);
}
