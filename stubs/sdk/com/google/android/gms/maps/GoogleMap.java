// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not on the class path here).
// Google Maps cannot run here, so nothing is drawn: the map keeps the markers, camera position,
// settings and listeners the app sets, moves its camera as the original computes it (Web
// Mercator, 256 dp tiles) and reports camera changes on the main looper. The host finds markers
// with getMarkers() and stands in for the user's taps with performMarkerClick,
// performInfoWindowClick and performMapClick.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** True when the listener has handled the tap, which skips the default behaviour. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final double MAX_LATITUDE = 85.0511287798;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();

    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private boolean initialCameraChangeScheduled;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker; listeners, settings and the camera stay. */
    public void clear() {
        markers.clear();
        hideInfoWindow();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Turning the own-location layer on needs a location permission, as in the original. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(
                        "my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.move.apply(cameraPosition, this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** No animation is shown: the camera reaches its end position at once. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        changeCamera(update.move.apply(cameraPosition, this));
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The markers on the map, oldest first (for the host). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * A tap on the marker (for the host): the click listener, and unless it handles the tap, the
     * default behaviour of showing the marker's info window and centring the camera on it.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** A tap on the info window shown for the marker (for the host). */
    public void performInfoWindowClick(Marker marker) {
        if (marker == infoWindowMarker && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map away from the markers (for the host): it closes the info window. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * Reports the first camera change once the map has been laid out, as the original does after
     * its first render. Later calls do nothing.
     */
    void scheduleInitialCameraChange() {
        if (initialCameraChangeScheduled) {
            return;
        }
        initialCameraChangeScheduled = true;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            postCameraChange(cameraPosition);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    postCameraChange(cameraPosition);
                }
            }
        });
    }

    /** The camera that fits the bounds into the map less the padding, centred on them. */
    CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        int availableWidth = width - 2 * padding;
        int availableHeight = height - 2 * padding;
        if (availableWidth <= 0 || availableHeight <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                    + "View size is too small after padding is applied.");
        }
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        double spanX = (east - west) / 360.0;
        double topY = mercatorY(bounds.northeast.latitude);
        double bottomY = mercatorY(bounds.southwest.latitude);
        double spanY = bottomY - topY;

        double tilePx = 256.0 * view.getResources().getDisplayMetrics().density;
        double zoomX = spanX > 0 ? log2(availableWidth / (tilePx * spanX)) : Double.POSITIVE_INFINITY;
        double zoomY = spanY > 0 ? log2(availableHeight / (tilePx * spanY)) : Double.POSITIVE_INFINITY;
        double zoom = Math.min(zoomX, zoomY);

        LatLng centre = new LatLng(latitudeOf((topY + bottomY) / 2.0), (west + east) / 2.0);
        return CameraPosition.fromLatLngZoom(centre, (float) zoom);
    }

    private void changeCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        cameraPosition = zoom == position.zoom ? position : CameraPosition.fromLatLngZoom(position.target, zoom);
        postCameraChange(cameraPosition);
    }

    /** The listener set at delivery time hears of the change, as when the original reports it. */
    private void postCameraChange(final CameraPosition position) {
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
            }
        });
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // The default window shows the title, so a marker without one and without a custom
        // window shows none.
        if (window == null && marker.getTitle() == null) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return 90.0 - 360.0 * Math.atan(Math.exp((mercatorY - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private final class MapMarker extends Marker {

        MapMarker(MarkerOptions options) {
            super(options);
        }

        @Override
        public void showInfoWindow() {
            if (markers.contains(this)) {
                GoogleMap.this.showInfoWindow(this);
            }
        }

        @Override
        public boolean isInfoWindowShown() {
            return infoWindowMarker == this;
        }

        @Override
        public void remove() {
            markers.remove(this);
            if (infoWindowMarker == this) {
                hideInfoWindow();
            }
        }
    }
}
