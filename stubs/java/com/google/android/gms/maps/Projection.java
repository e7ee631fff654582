// Stand-in for com.google.android.gms.maps.Projection of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; it gives the region that the stand-in GoogleMap's camera shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(map.getVisibleBounds());
    }
}
