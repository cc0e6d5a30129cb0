/*
 * Map fragment that pins the dealer with a marker and centres the camera there. Map requests come
 * from onCreate and from setDelegate. onMapReady configures a map only when the dealer has
 * coordinates and the map or dealer differs from the last pair configured, so a repeat callback
 * for the same pair adds no duplicate marker. After placing the marker, it hands the map and
 * marker to the delegate.
 */
package ie.telsario.android.ui.fpa;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.ui.nearme.MapDelegate;

import merlin.search.android.R;

public class FullPageAdvertMapViewFragment extends SupportMapFragment implements OnMapReadyCallback {

    private Dealer dealer;
    private MapDelegate delegate;
    private GoogleMap configuredMap;
    private Dealer configuredDealer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // A delegate must be set before any callback passes this guard, since configureMap is
        // called on it without a null check.
        if (map != null && (map != configuredMap || dealer != configuredDealer) && dealer != null && dealer.hasLatLong()) {

            LatLng location = new LatLng(dealer.getLatitude(), dealer.getLongitude());

            map.setMyLocationEnabled(false);

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_map_marker))
                    .title(dealer.getName()));

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14.0f));
            map.animateCamera(CameraUpdateFactory.zoomTo(14.0f), 2000, null);

            delegate.configureMap(map, marker);
            configuredMap = map;
            configuredDealer = dealer;

        }

    }

    public void setDelegate(MapDelegate delegate) {
        this.delegate = delegate;
        getMapAsync(this);
    }

    /**
     * Requests no map callback itself; the new dealer takes effect on the next onMapReady.
     */
    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }

}
