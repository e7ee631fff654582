/*
 * Notified with the new coordinates when a detail's LatLng changes.
 */
package com.albevia.fibre.listeners;

import com.google.android.gms.maps.model.LatLng;

public interface DetailLatLngListener {
    void detailLatLngChanged(LatLng latLng);
}
