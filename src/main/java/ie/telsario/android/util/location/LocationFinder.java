/*
 * Looks up the device's location once and reports either a fix or a failure to a response handler.
 * findCurrentLocation starts a timer and registers one listener with the network and GPS
 * providers. A location update leads to onSuccess, while the timer, or the listener seeing both
 * providers disabled, leads to onFailure. Each outcome sends a message id and then calls shutdown,
 * which cancels the timer and unregisters the listener. The found flag stops a timeout from
 * reporting failure after a fix has arrived.
 */
package ie.telsario.android.util.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.ui.ResponseHandler;
import ie.telsario.android.util.TimeoutTask;

import java.lang.ref.WeakReference;
import java.util.List;

import merlin.search.android.R;

public class LocationFinder implements LocationPassFail
{
    /**
     * Static, so every finder's timeout handler runs on its Looper. Its weak reference keeps it from holding a
     * finder alive. The first call creates it on the calling thread, which needs a Looper.
     */
    private static TimeoutHandler timeoutHandler;
    private final LocationManager locationManager;
    private TimeoutTask timeoutTask;
    private boolean found;
    /**
     * One listener serves every provider, so the single removeUpdates call in shutdown unregisters
     * all of them.
     */
    private TraderLocationListener listener;
    private final ResponseHandler responseHandler;

    public LocationFinder( final LocationManager locationManager, final ResponseHandler responseHandler )
    {
        this.locationManager = locationManager;
        this.responseHandler = responseHandler;
        this.listener = new TraderLocationListener( this );
    }

    public void findCurrentLocation( final long duration )
    {
        // Both the shared handler and the per-search handler get this weak reference, and once the
        // finder has been collected a pending timeout reports nothing.
        final WeakReference<LocationFinder> locationFinderWeakReference = new WeakReference<LocationFinder>( this );
        // Cleared before the timer starts, so a fix from an earlier search cannot suppress this
        // search's timeout.
        this.found = false;

        if( timeoutHandler == null )
        {
            timeoutHandler = new TimeoutHandler( locationFinderWeakReference );
        }
        else
        {
            // Retargets the shared handler; each finder's own timeout messages go to its own
            // handler below.
            timeoutHandler.setLocationFinder( locationFinderWeakReference );
        }

        this.timeoutTask = new TimeoutTask( new TimeoutHandler( timeoutHandler.getLooper(), locationFinderWeakReference ) );
        this.timeoutTask.startTimer( duration );
        // Network is registered before GPS; if neither is in the list, no listener is registered
        // and only the timeout can end the search.
        final List<String> providers = locationManager.getAllProviders();
        if( providers != null )
        {
            if( providers.contains( LocationManager.NETWORK_PROVIDER ) )
            {
                registerLocationProvider(LocationManager.NETWORK_PROVIDER );
            }

            if( providers.contains( LocationManager.GPS_PROVIDER ) )
            {
                registerLocationProvider( LocationManager.GPS_PROVIDER );
            }
        }
    }

    private void registerLocationProvider( final String provider )
    {
        try
        {
            // A provider the manager returns no details for is skipped. For the rest, a minimum
            // time and distance of zero ask for every update.
            if( locationManager.getProvider(provider ) != null )
            {
                locationManager.requestLocationUpdates( provider, 0, 0,this.listener );
            }
        }
        catch( final IllegalArgumentException ile )
        {
            // A rejected provider or a missing location permission is logged and only that
            // provider is skipped; the timer keeps running.
            LogFactory.w( ile.getMessage() );
        }
        catch( final SecurityException se )
        {
            LogFactory.w( se.getMessage() );
        }
    }

    public void shutdown() {
        // Null until a search has started, so shutdown may be called before findCurrentLocation.
        if( this.timeoutTask != null )
        {
            this.timeoutTask.cancel();
        }
        locationManager.removeUpdates( this.listener );
    }

    @Override
    public void onSuccess( final Location location )
    {
        this.found = true;
        final Bundle data = new Bundle();
        // Coordinates are sent as decimal strings, so 53.35 becomes "53.35".
        data.putString( "Latitude", Double.toString( location.getLatitude() ) );
        data.putString( "Longitude", Double.toString( location.getLongitude() ) );
        handleResponse( R.id.what_location_fix, data );
        shutdown();
    }

    @Override
    public void onFailure()
    {
        this.found = false;
        handleResponse( R.id.what_location_no_fix, null );
        shutdown();
    }

    private void handleResponse( final int what, final Bundle data )
    {
        // With no response handler the outcome is dropped, but the calling callback still shuts
        // down.
        if( this.responseHandler != null )
        {
            this.responseHandler.handleResponse( what, data );
        }
    }

    private static class TimeoutHandler extends Handler
    {
        private WeakReference<LocationFinder> locationFinder;

        TimeoutHandler( final WeakReference<LocationFinder> locationFinder )
        {
            setLocationFinder( locationFinder );
        }

        TimeoutHandler( final Looper looper, final WeakReference<LocationFinder> locationFinder )
        {
            super( looper );
            setLocationFinder( locationFinder );
        }

        @Override
        public void handleMessage( final Message message )
        {
            final LocationFinder currentFinder = this.locationFinder.get();
            // Any message reaching this handler reports failure, unless the finder has been
            // collected or already has a fix.
            if( currentFinder != null && !currentFinder.found )
            {
                currentFinder.onFailure();
            }
        }

        public void setLocationFinder(final WeakReference<LocationFinder> locationFinder )
        {
            this.locationFinder = locationFinder;
        }
    }
}
