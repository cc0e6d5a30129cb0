// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, not on
// the class path here). The fused client it gives answers from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
