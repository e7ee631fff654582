/*
 * Converts between LatLng coordinates and Web Mercator tile indices: getTilePoint finds the tile
 * that holds a point, and getTileBounds rebuilds a tile's LatLngBounds from the tile2lon and
 * tile2lat edge formulas. testTileCoordinates logs both results for the origin at zooms 0 to 21.
 */
package com.albevia.fibre.helpers;

import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class TileHelper {

  public static void testTileCoordinates() {
    LatLng latlng = new LatLng(0, 0);

    for (int zoom = 0; zoom <= 21; zoom++) {
      Point tilePoint = getTilePoint(latlng, zoom);
      LatLngBounds bounds = getTileBounds(tilePoint.x, tilePoint.y, zoom);
      Log.d("point @ zoom " + String.valueOf(zoom), String.format("(%d, %d)", tilePoint.x, tilePoint.y));
      Log.d("bounds", String.format("SW (%s), NE (%s)", LocationHelper.getLatLngString(bounds.southwest), LocationHelper.getLatLngString(bounds.northeast)));
    }
  }

  /**
   * Converts a coordinate to slippy-map tile indices at the given zoom level,
   * clamped to the valid tile range.
   */
  public static Point getTilePoint(LatLng latlng, int zoom) {
    double lat = latlng.latitude;
    double lon = latlng.longitude;

    // Example: longitude 0 at zoom 1 gives floor(0.5 * 2) = 1, while longitude 180 gives 2^zoom,
    // which the clamp below pulls back to the last column.
    int xtile = (int) Math.floor(((lon + 180) / 360) * (1<<zoom));
    // Latitude 0 at zoom 1 gives floor((1 - ln 1 / π) / 2 * 2) = 1; latitudes close to the poles
    // land outside the row range and are clamped.
    int ytile = (int) Math.floor((1 - (Math.log(Math.tan(Math.toRadians(lat)) + 1/Math.cos(Math.toRadians(lat))) / Math.PI)) / 2 * (1<<zoom));

    if (xtile < 0)
      xtile = 0;
    if (xtile >= (1<<zoom))
      xtile = ((1<<zoom) -1);
    if (ytile < 0)
      ytile = 0;
    if (ytile >= (1<<zoom))
      ytile = ((1<<zoom) -1);

    return new Point(xtile, ytile);
  }

  public static LatLngBounds getTileBounds(int x, int y, int zoom) {
    // Rows count southward, so row y is the tile's north edge and row y+1 is its south edge.
    double latN = tile2lat(y, zoom);
    double latS = tile2lat(y + 1, zoom);
    double lon1 = tile2lon(x, zoom);
    double lon2 = tile2lon(x + 1, zoom);

    return new LatLngBounds(new LatLng(latS, lon1), new LatLng(latN, lon2));
  }

  private static double tile2lon(int x, int z) {
    return x / Math.pow(2.0, z) * 360.0 - 180;
  }

  private static double tile2lat(int y, int z) {
    double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
    return Math.toDegrees(Math.atan(Math.sinh(n)));
  }


}
