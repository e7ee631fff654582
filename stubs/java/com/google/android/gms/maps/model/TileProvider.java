// Stand-in for com.google.android.gms.maps.model.TileProvider of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; the interface a tile source implements.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is no tile at a place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
