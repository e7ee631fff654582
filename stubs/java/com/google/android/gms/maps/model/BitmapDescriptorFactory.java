// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; no renderer is needed.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no map initialization, unlike the real factory, which throws when it is used before
     * the maps library is initialized.
     */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, 0);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
