// Stand-in for com.google.android.gms.maps.model.VisibleRegion of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; the part of the world the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
