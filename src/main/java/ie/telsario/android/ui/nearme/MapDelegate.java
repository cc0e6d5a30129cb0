package ie.telsario.android.ui.nearme;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Lets a caller configure a GoogleMap given the currently selected marker.
 */
public interface MapDelegate {

	void configureMap(GoogleMap map, Marker selectedMarker);
}
