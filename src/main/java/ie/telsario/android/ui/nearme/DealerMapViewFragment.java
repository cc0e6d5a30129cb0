/*
 * Google Maps support fragment centred on one dealer. The host calls setDealer and setDelegate
 * before the map is ready. onCreateView asks for the map asynchronously, and onMapReady adds a
 * dealer marker, turns on the my-location layer when permitted, places the camera at zoom 14 and
 * lets the delegate finish the setup. If the dealer is missing or has no valid location, the map
 * is left unconfigured.
 */
package ie.telsario.android.ui.nearme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.telsario.android.domain.fpa.Dealer;

import merlin.search.android.R;

public class DealerMapViewFragment extends SupportMapFragment implements OnMapReadyCallback {
    private Dealer dealer;
    private MapDelegate delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Requests the map after the superclass has created its view; onMapReady is called back on
        // this fragment.
        getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Exits before any map setup, so the delegate is not called in these cases.
        if (googleMap == null || dealer == null || !dealer.hasValidLocation()) {
            return;
        }

        LatLng dealerLatLng = new LatLng(dealer.getLatitude(), dealer.getLongitude());

        try {
            // Throws SecurityException without location permission; it is caught so the dealer
            // marker and camera are still set up.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // User has not given location permission, don't worry
        }

        Marker dealerMarker = googleMap.addMarker(new MarkerOptions()
                .position(dealerLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location))
                .title(dealer.getName()));

        // Move the camera instantly to location with a zoom of 14
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dealerLatLng, 14));

        // Zoom in, animating the camera
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);

        // The delegate must be set by now; AbstractDealerMapFragment sets it before attaching this
        // fragment.
        delegate.configureMap(googleMap, dealerMarker);
    }

    public void setDelegate(MapDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }
}
