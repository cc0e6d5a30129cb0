// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not on the class path
// here). A marker is made by GoogleMap.addMarker, which keeps it until it is removed or the map is
// cleared; the map carries out showing its info window and removing it.
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    protected Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public abstract void showInfoWindow();

    public abstract boolean isInfoWindowShown();

    public abstract void remove();
}
