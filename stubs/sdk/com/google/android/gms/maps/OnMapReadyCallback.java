// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK, not on the class
// path here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
