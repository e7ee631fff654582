// Stand-in for com.google.android.gms.maps.model.TileOverlay of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; a tile layer the stand-in GoogleMap keeps; it asks its provider for no tile.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private boolean visible;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
        this.visible = options.isVisible();
    }

    public TileProvider getTileProvider() { return options.getTileProvider(); }
    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
