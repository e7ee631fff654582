// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; it keeps what the icon was made from and draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** The bitmap given to fromBitmap, else null. */
    public final Bitmap bitmap;
    /** The drawable id given to fromResource, else 0 (with a null bitmap: the default marker). */
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
