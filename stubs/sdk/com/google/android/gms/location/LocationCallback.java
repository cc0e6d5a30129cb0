// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, not on
// the class path here).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
