/*
 * Turns platform location callbacks into LocationPassFail calls. Every new location is passed on
 * as a success. Failure is reported only after both the network and GPS providers have been seen
 * disabled, out of service or temporarily unavailable.
 */
package ie.telsario.android.util.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import ie.telsario.android.util.TMGLog;

class TraderLocationListener implements LocationListener {

    private LocationPassFail locationPassFail;
    /**
     * These flags are only ever set and never cleared. onProviderEnabled just logs, so a provider
     * that comes back still counts as disabled.
     */
    private boolean gpsDisabled;
    private boolean networkDisabled;

    public TraderLocationListener(final LocationPassFail locationPassFail) {
        this.locationPassFail = locationPassFail;
    }

    @Override
    public void onLocationChanged(final Location location) {
        locationPassFail.onSuccess( location );
    }

    @Override
    public void onStatusChanged( final String provider, final int status, final Bundle extras) {
        if ( isNoServiceStatus(status)) {
            providerDisabled( provider, "onStatusChanged" );
        }
    }

    private void providerDisabled(final String provider, final String source ) {
        // Providers other than network and GPS change no flag. If only one of the two ever
        // reports, this path never signals failure. Once both flags are set, every later disable
        // event signals failure again.
        if ( isNetworkProvider(provider)) {
            doLog( source + ": Network Location Disabled" );
            networkDisabled = true;

        } else if ( isGPSProvider( provider ) ) {
            doLog( source + ": GPS Disabled" );
            gpsDisabled = true;
        }

        if ( networkDisabled && gpsDisabled ) {
            doLog( source + ": GPS Disabled + Network Location Disabled" );
            locationPassFail.onFailure();
       }
    }

    @Override
    public void onProviderEnabled(final String provider ) {

        doLog( "Provider Enabled: " + provider );
    }

    @Override
    public void onProviderDisabled(final String provider) {
        providerDisabled( provider, "onProviderDisabled" );
    }

    private boolean isGPSProvider(final String provider)         {
        return LocationManager.GPS_PROVIDER.equals(provider);
    }

    private boolean isNetworkProvider(final String provider)         {
        return LocationManager.NETWORK_PROVIDER.equals(provider);
    }

    private static void doLog( final String message ) {

        TMGLog.d("LocationListner:: " + message  );
    }

    private boolean isNoServiceStatus( final int status )     {
        return status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE;
    }
}
