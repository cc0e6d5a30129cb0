// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, not on the
// class path here), with the defaults of the original.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private static final long DEFAULT_INTERVAL = 60 * 60 * 1000L;

    private long interval = DEFAULT_INTERVAL;
    private long fastestInterval = DEFAULT_INTERVAL / 6;
    private boolean explicitFastestInterval;
    private float smallestDisplacement;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    /** Unless set explicitly, the fastest interval follows as a sixth of the interval. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = interval / 6;
        }
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0) {
            throw new IllegalArgumentException("invalid displacement: " + meters);
        }
        smallestDisplacement = meters;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any int is stored here, unlike the Play services class, which throws
     * IllegalArgumentException for a priority it does not define.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
