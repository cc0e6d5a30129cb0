/*
 * Serializable snapshot of a map camera that keeps latitude, longitude and zoom. It can be built
 * from plain values or from a CameraPosition, and turned back into a CameraPosition.
 */
package ie.telsario.android.ui.nearme;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class CameraLocation implements Serializable {
    private double latitude;
    private double longitude;
    private float zoom;

    public CameraLocation(double latitude, double longitude, float zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }

    /**
     * Only the target coordinates and zoom are copied, so tilt and bearing are lost when
     * converting back.
     */
    public CameraLocation(CameraPosition position) {
        this.latitude = position.target.latitude;
        this.longitude = position.target.longitude;
        this.zoom = position.zoom;
    }

    public CameraPosition convertToCameraPosition() {
        return CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), zoom);
    }
}
