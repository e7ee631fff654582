// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; a marker the stand-in GoogleMap keeps with its options.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private LatLng position;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
    }

    public MarkerOptions getOptions() { return options; }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Only sets a flag that nothing here clears; the real marker draws the window and hides it
     * again.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
