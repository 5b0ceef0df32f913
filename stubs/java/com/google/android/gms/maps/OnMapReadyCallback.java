/* Stand-in for play-services-maps' OnMapReadyCallback (not served): told when the map can be used. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
