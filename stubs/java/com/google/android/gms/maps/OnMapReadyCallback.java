// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members; told when a SupportMapFragment's GoogleMap is made.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
