// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, not on the class
// path here).
package com.google.android.gms.maps.model;

/**
 * Unlike the library's class, this stub offers no getters such as getPosition or getTitle.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
