// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; it only keeps what it is given.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean visible = true;
    private float zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileProvider getTileProvider() { return tileProvider; }
    public boolean isVisible() { return visible; }
    public float getZIndex() { return zIndex; }
}
