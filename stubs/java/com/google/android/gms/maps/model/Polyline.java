// Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; a line the stand-in GoogleMap keeps.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private float zIndex;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.getPoints(); }
    public int getColor() { return options.getColor(); }
    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
