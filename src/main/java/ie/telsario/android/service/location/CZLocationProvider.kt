/*
 * Gets the user's location and shares it with the rest of the app. When Google Play services are
 * available it uses the fused location client, and otherwise the system LocationManager's network
 * and GPS providers. A fix passed to transmitNewLocation becomes a SearchLocation, is saved to
 * application preferences and is announced on the event bus as LOCATION_RETRIEVED. Continuous
 * updates are registered at most once per instance, guarded by a flag, and only once location
 * permission is held. The constructor tries to register straight away, and fetchLocation tries
 * again.
 */
package ie.telsario.android.service.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.search.SearchLocation
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.util.displayPopUpMessage
import ie.telsario.android.util.permissionsHelper.PermissionsHelper

/**
 * Class responsible for getting the users location
 */
class CZLocationProvider(private val application: TelsarioSearchApplication) : LocationProvider {

    /**
     * The client is created eagerly even when Play services are missing, but only the Play
     * services branches use it.
     */
    private val fusedLocationProviderClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(application)
    private var locationManager: LocationManager? = null
    /**
     * The flag is set just before registering, so later calls to subscribeToLocationUpdates do
     * nothing.
     */
    private var subscribedToLocationUpdates = false

    init {
        subscribeToLocationUpdates()
    }

    /**
     * Without permission this only asks the current activity for it, if there is one, and yields
     * no location. The caller has to call again once permission is granted.
     */
    override fun fetchLocation() {
        if (!PermissionsHelper.hasLocationPermission(application)) {
            application.getCurrentActivity()?.let {
                PermissionsHelper.requestLocationPermission(it)
            }
        }
        else {
            if (application.isGooglePlayAvailable()) {
                setupFusedLocationProviderLastLocation()
            }
            else {
                // subscribeToLocationManager needs the manager assigned. Until then it
                // registers nothing.
                locationManager = application.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                // Only the network provider's cached fix is tried here. If it is null, nothing is
                // transmitted and, unlike the fused branch, no message is shown.
                locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)?.let { transmitNewLocation(it) }
            }

            // This runs after the one-off lookup so that continuous updates start now if
            // permission was granted after construction.
            subscribeToLocationUpdates()
        }
    }

    private fun subscribeToLocationUpdates() {
        if (!subscribedToLocationUpdates && PermissionsHelper.hasLocationPermission(application)) {
            subscribedToLocationUpdates = true

            if (application.isGooglePlayAvailable()) {
                subscribeToFusedLocationProvider()
            }
            else {
                // A manager already fetched by fetchLocation is reused, and the system is asked
                // for one only otherwise.
                locationManager = locationManager ?: application.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                subscribeToLocationManager()
            }
        }
    }

    private fun buildSearchLocation(location: Location): SearchLocation {

        // Coordinates and accuracy are stored as strings, so a latitude of 53.35 becomes "53.35".
        return SearchLocation().apply {
            setLatitude(location.latitude.toString())
            setLongitude(location.longitude.toString())
            setAccuracy(location.accuracy.toString())
        }
    }

    internal fun transmitNewLocation(location: Location) {
        val searchLocation = buildSearchLocation(location)

        // Preferences are updated before the event fires. If the event bus is null, only the
        // preferences change.
        application.getApplicationPreferences().updateUsersLocation(searchLocation)
        application.getEventBus()?.activateSystemEvent(
                SystemEvent.LOCATION_RETRIEVED,
                EventBus.createEventParam(EventKey.LOCATION, searchLocation)
        )
    }

    private fun setupFusedLocationProviderLastLocation() {
        fusedLocationProviderClient.lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        // A successful task can still yield null when no fix is cached, and that
                        // case shows the popup instead.
                        location?.let {
                            transmitNewLocation(it)
                        } ?: displaySnackBar() // Unable to determine current location
                    }
                })
    }

    private fun subscribeToFusedLocationProvider() {
        val locationRequest = LocationRequest.create().apply {
            // Updates arrive about every 15 minutes (900,000 ms), never faster than every 10
            // minutes (600,000 ms), and only after the device moves at least 100 metres.
            fastestInterval = 10 * 60 * 1000
            interval = 15 * 60 * 1000
            smallestDisplacement = 100f
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }

        fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                object : LocationCallback() {
                    // Fused updates only refresh the stored location. Unlike transmitNewLocation,
                    // they activate no LOCATION_RETRIEVED event.
                    override fun onLocationResult(locationResult: LocationResult?) {
                        locationResult?.lastLocation?.let { location ->
                            buildSearchLocation(location).apply {
                                application.getApplicationPreferences().updateUsersLocation(this)
                            }
                        }
                    }
                }, null)
    }

    private fun subscribeToLocationManager() {
        // A null manager or provider list registers nothing. When both providers exist, network is
        // registered before GPS.
        locationManager?.let { nullSafeLocationManager ->
            nullSafeLocationManager.allProviders?.let { locationProviders ->
                if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                            registerLocationProvider(LocationManager.NETWORK_PROVIDER)
                        }
                if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                            registerLocationProvider(LocationManager.GPS_PROVIDER)
                        }
            }
        }
    }

    private fun registerLocationProvider(locationProvider: String) {
        try {
            locationManager?.let {
                if (it.getProvider(locationProvider) != null) {
                    // A minimum time of 0 and a minimum distance of 0 pass every update from the
                    // provider to transmitNewLocation, so each one saves preferences and fires an
                    // event.
                    it.requestLocationUpdates(locationProvider, 0, 0f, object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            transmitNewLocation(location)
                        }

                        override fun onProviderDisabled(provider: String) {}
                        override fun onProviderEnabled(provider: String) {}
                        override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}
                    })
                }
            }
        }
        catch (illegalArgumentException: IllegalArgumentException) {
            // An IllegalArgumentException from the manager is logged, and that provider is left
            // unregistered.
            LogFactory.w(illegalArgumentException.message)
        }
    }

    private fun displaySnackBar() {
        displayPopUpMessage(application.getCurrentActivity(), "Unable to determine your location - please try again", true)
    }
}
