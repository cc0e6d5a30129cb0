// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location,
// not on the class path here). There is no fused location service here: the client answers from
// Android's LocationManager, using its gps, network and fused providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};

    private final Context context;
    /** The LocationManager listeners registered for each callback, so a new request replaces them. */
    private final Map<LocationCallback, List<LocationListener>> registrations = new WeakHashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The most recent last known location of the providers, or null when none has one. A missing
     * location permission fails the task with the SecurityException.
     */
    public Task<Location> getLastLocation() {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return Tasks.forResult(null);
        }
        try {
            Location best = null;
            for (String provider : availableProviders(locationManager)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Delivers each new fix of the providers to the callback on the given looper (the calling
     * thread's looper when null), no more often than the request's fastest interval and only
     * after its smallest displacement.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        Looper deliveryLooper = looper != null ? looper : Looper.myLooper();
        if (deliveryLooper == null) {
            throw new IllegalStateException("Looper.myLooper() must not be null when no looper is given.");
        }
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return Tasks.forException(new IllegalStateException("No location service."));
        }
        try {
            synchronized (registrations) {
                List<LocationListener> previous = registrations.remove(callback);
                if (previous != null) {
                    for (LocationListener listener : previous) {
                        locationManager.removeUpdates(listener);
                    }
                }
                List<LocationListener> listeners = new ArrayList<>();
                for (String provider : availableProviders(locationManager)) {
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }
                    };
                    locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                            request.getSmallestDisplacement(), listener, deliveryLooper);
                    listeners.add(listener);
                }
                registrations.put(callback, listeners);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> availableProviders(LocationManager locationManager) {
        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (all != null && all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }
}
