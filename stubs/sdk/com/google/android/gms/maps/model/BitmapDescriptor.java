// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, not on the
// class path here): it names the drawable resource of a marker icon, 0 for the map's default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
