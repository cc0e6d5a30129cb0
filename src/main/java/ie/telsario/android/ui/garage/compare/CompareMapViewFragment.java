/*
 * Shows the compared vehicles on a Google map, with one marker per distinct location, and keeps
 * the camera position and the selected marker in a CompareModel. onCreateView builds the model
 * from the "comparePageKey" argument and requests the map. When the map arrives, setUpMap adds the
 * markers, collects their positions in a bounds builder and installs a one-shot camera listener.
 * That listener either fits all markers or restores a saved camera, then hands over to a listener
 * that records every later camera move in the model. Each marker's title is its list index, so a
 * click selects that index and the info window shows the selected marker's cached images in a
 * two-column table.
 */
package ie.telsario.android.ui.garage.compare;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.nearme.CameraLocation;
import ie.telsario.android.util.ImageUtil;

import java.util.List;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class CompareMapViewFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Used when only one marker is shown, because fitting bounds around a single point gives no
     * useful zoom.
     */
    private static final float SINGLE_VEHICLE_ZOOM_LEVEL = 15f;
    private GoogleMap map;
    /**
     * Filled by showCompareVehiclesOnMap and read once by initialBoundsChange, so markers must be
     * added before that listener fires.
     */
    private LatLngBounds.Builder builder;
    private CompareModel compareModel;

    /**
     * Final listener for the map: stores each camera position in the model so that
     * returnToPreviousLocation can restore it when the map is set up again.
     */
    private OnCameraChangeListener standardCameraChange = new OnCameraChangeListener() {

                                                            @Override
                                                            public void onCameraChange(CameraPosition cameraPosition) {
                                                                compareModel.setCameraLocation(new CameraLocation(
                                                                        cameraPosition));
                                                            }
                                                        };

    /**
     * One-shot listener used when the model has no saved camera. It fits the markers on the first
     * camera change and then switches to standardCameraChange, either in updateCameraBounds or in
     * the empty case below.
     */
    private OnCameraChangeListener initialBoundsChange = new OnCameraChangeListener() {

                                                           @Override
                                                           public void onCameraChange(final CameraPosition position) {
                                                               if (builder != null) {
                                                                   LatLngBounds bounds;
                                                                   try {
                                                                       // build throws IllegalStateException when no point
                                                                       // was included, which is the case when the model has
                                                                       // no markers.
                                                                       bounds = builder.build();
                                                                   }
                                                                   catch (IllegalStateException e) {
                                                                       // No positions were included, so there is nothing to fit.
                                                                       map.setOnCameraChangeListener(standardCameraChange);
                                                                       return;
                                                                   }
                                                                   updateCameraBounds(bounds);
                                                               }
                                                           }
                                                       };

    /**
     * One-shot listener used when the model already has a camera location. performCameraUpdate
     * moves there and installs standardCameraChange.
     */
    private OnCameraChangeListener returnToPreviousLocation = new OnCameraChangeListener() {

                                                                @Override
                                                                public void onCameraChange(CameraPosition position) {
                                                                    if (compareModel != null) {
                                                                        performCameraUpdate(compareModel
                                                                                .getCameraLocation());
                                                                    }
                                                                }
                                                            };

    private OnMarkerClickListener markerClickListener = new OnMarkerClickListener() {

                                                          // The title is the marker's index in
                                                          // getCompareMarkersToDisplay, set in
                                                          // showCompareVehiclesOnMap. Integer.valueOf would
                                                          // throw NumberFormatException for any marker not
                                                          // added there.
                                                          @Override
                                                          public boolean onMarkerClick(final Marker marker) {

                                                              // Get marker index
                                                              Integer markerId = Integer.valueOf(marker.getTitle());

                                                              // Identify the corresponding marker in the model
                                                              List<CompareMarker> compareMarkers = compareModel
                                                                      .getCompareMarkersToDisplay();

                                                              for (int cm = 0; cm < compareMarkers.size(); cm++) {

                                                                  // Selects the index only when it lies within the
                                                                  // current marker list. For example, title "2" with
                                                                  // three markers selects 2, while an out-of-range
                                                                  // title leaves the selection unchanged.
                                                                  if (markerId.intValue() == cm) {

                                                                      // Set the corresponding index in the model
                                                                      compareModel.setSelectedAdvertIndex(cm);

                                                                      break;
                                                                  }
                                                              }

                                                              // Returning false ensures a call will be made to 'showInfoWindow'
                                                              return false;
                                                          }
                                                      };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The map arrives later through onMapReady, after the model below has been assigned.
        getMapAsync(this);

        Bundle arguments = getArguments();

        if (arguments != null) {

            // When arguments are present, this replaces any model passed earlier through
            // setCompareModel.
            compareModel = new CompareModel((ComparePage)arguments.get("comparePageKey"));
        }

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        setUpMap();
    }

    /**
     * Markers are added before a camera listener is chosen, so the bounds builder is full by the
     * time initialBoundsChange reads it.
     */
    public void setUpMap() {

        if (map != null) {

            try {
                map.setMyLocationEnabled(true);

            }
            catch (SecurityException e) {

                // Location permission not granted; the map is shown without the user's location.
            }

            UiSettings uiSettings = map.getUiSettings();

            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
        }

        showCompareVehiclesOnMap();

        // A saved camera location means the map is being rebuilt, so the previous view is restored
        // instead of refitting.
        if (compareModel.getCameraLocation() == null) {

            map.setOnCameraChangeListener(initialBoundsChange);

        }
        else {

            map.setOnCameraChangeListener(returnToPreviousLocation);
        }

        // The click listener must set the selected index before the info window is drawn, because
        // CompareInfoWindowAdapter reads the model's selection, not the clicked marker.
        map.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * If there is a {@link CameraLocation}, reinstate this location.
     * 
     * @param cameraLocation The {@link CameraLocation} to reinstate.
     */
    private void performCameraUpdate(CameraLocation cameraLocation) {

        CameraUpdate cameraUpdate;

        if (cameraLocation != null) {

            // Only a non-null location moves the camera. With null, the current listener stays
            // installed.
            cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraLocation.convertToCameraPosition());

            map.moveCamera(cameraUpdate);

            // The listener is switched after the move, so returnToPreviousLocation runs only once.
            map.setOnCameraChangeListener(standardCameraChange);
        }
    }

    /**
     * Update the bounds of the map.
     * 
     * @param bounds The bounds to update to.
     */
    private void updateCameraBounds(final LatLngBounds bounds) {

        CameraUpdate cameraUpdate = null;
        List<CompareMarker> markers = compareModel.getCompareMarkersToDisplay();

        // If we are in single select mode, we start zoomed in.
        if (markers.size() == 1) {

            CompareMarker marker = markers.get(0);
            LatLng latLongToDisplay = getVehicleLatLng(marker.getLatLong());

            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLongToDisplay, SINGLE_VEHICLE_ZOOM_LEVEL);

        }
        else if (!this.isDetached()) {

            Resources resources = getResources();
            if (resources != null) {

                int padding = resources.getInteger(R.integer.compare_map_padding);
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            }

        }
        if (cameraUpdate != null) {
            try {
                // A bounds update with padding needs the map view to have a size. Otherwise
                // moveCamera throws IllegalStateException, which is logged here.
                map.moveCamera(cameraUpdate);
            }
            catch (IllegalStateException e) {
                LogFactory.e("Issue updating the camera bounds.", e);

            }

        }
        // Installed whether or not the move succeeded, so fitting is tried only once.
        map.setOnCameraChangeListener(standardCameraChange);

    }

    /**
     * Adds a marker for each vehicle and collects their positions for the camera bounds.
     */
    private void showCompareVehiclesOnMap() {

        List<CompareMarker> compareMarkers = compareModel.getCompareMarkersToDisplay();
        // A new builder is created on each call, so it holds only the positions of the markers
        // added in this call.
        builder = new LatLngBounds.Builder();
        map.setInfoWindowAdapter(new CompareInfoWindowAdapter());

        for (int cm = 0; cm < compareMarkers.size(); cm++) {

            CompareMarker marker = compareMarkers.get(cm);
            LatLng latLongToDisplay = getVehicleLatLng(marker.getLatLong());

            // The index is used as the title so that markerClickListener can map a click back to
            // the model's list.
            Marker mapMarker = map
                    .addMarker(getMarkerOptions(latLongToDisplay, Integer.toString(cm)));

            // If this is the reselected ad
            if (cm == compareModel.getSelectedAdvertIndex()) {

                // Reopens the info window of the marker that was selected before the map was
                // rebuilt, index 0 by default.
                mapMarker.showInfoWindow();
            }

            builder.include(mapMarker.getPosition());
        }
    }

    /**
     * Returns the default marker options for each vehicle.
     * 
     * @param latLng The latitude and longitude to display the vehicle.
     * @param title The marker index used as the title
     * @return The {@link MarkerOptions} for the vehicle.
     */
    private MarkerOptions getMarkerOptions(LatLng latLng, String title) {

        return new MarkerOptions().position(latLng)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
    }

    /**
     * Expects at least two numeric strings, latitude then longitude. For example, {"53.35",
     * "-6.26"} gives LatLng(53.35, -6.26). Fewer elements throw ArrayIndexOutOfBoundsException,
     * and non-numeric text throws NumberFormatException.
     */
    public LatLng getVehicleLatLng(final String[] latLongs) {

        double lat = Double.valueOf(latLongs[0]);
        double lng = Double.valueOf(latLongs[1]);

        return new LatLng(lat, lng);
    }

    /**
     * Adapter for the marker info window.
     */
    private class CompareInfoWindowAdapter implements InfoWindowAdapter {

        /**
         * The row that addView appends to. addRow replaces it, so each image goes into the most
         * recently added row.
         */
        TableRow row = null;

        /**
         * Ignores the marker passed in and shows the images of the model's selected marker. With
         * no markers, getCompareMarker would throw IndexOutOfBoundsException.
         */
        @Override
        public View getInfoContents(Marker marker) {

            // The layout is inflated with no parent, and the map places the returned view inside
            // its default info window frame.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_compare_marker, null);
            final TelsarioSearchApplication application = (TelsarioSearchApplication)getActivity().getApplication();

            if (compareModel.getCompareMarker() != null) {

                final Resources resources = getResources();
                final int height = resources.getDimensionPixelSize(R.dimen.compare_height);
                final int width = resources.getDimensionPixelSize(R.dimen.compare_width);

                List<String> imageUrls = compareModel.getCompareMarker().getImageUrls();

                TableLayout tableLayout = (TableLayout)view.findViewById(R.id.compare_marker_images_table);
                int tableSize = imageUrls.size();

                // Two images per row. The first row exists before the loop and a new row starts
                // at every even index from 2, e.g. 5 URLs give rows {0, 1}, {2, 3} and {4}.
                addRow(tableLayout);

                for (int count = 0; count < tableSize; count++) {

                    if (count > 0 && count % 2 == 0) {

                        addRow(tableLayout);
                    }

                    addView(imageUrls.get(count), application, width, height, count);
                }
            }

            return view;

        }

        private void addView(String imageUrl,
                             TelsarioSearchApplication application,
                             int width,
                             int height,
                             int count) {

            ImageView imageView = new ImageView(getActivity());
            TableRow.LayoutParams trlp = new TableRow.LayoutParams(width, height);
            imageView.setLayoutParams(trlp);

            int marginLeft = 0;

            // Add a margin for every second column
            if (count % 2 != 0) {

                marginLeft = 14;
            }

            imageView.setPadding(marginLeft, 0, 0, 0);

            row.addView(imageView);

            getImage(imageUrl, imageView, application, width, height);
        }

        private void getImage(String imageUrl,
                              ImageView imageView,
                              TelsarioSearchApplication application,
                              int width,
                              int height) {

            // Blank URLs leave the image view empty but still take a cell, so the column pattern
            // is unchanged.
            if (StringUtils.isNotBlank(imageUrl)) {

                final String url = ImageUtil.addHeightAndWidthToImageUrl(imageUrl, height, width);

                // Only the cache is read here, with no download, so the info window shows only
                // images that were already cached under the sized URL.
                final Bitmap bitmap = ImageDownloadHelper.getBitmapFromCache(application.getCache(), url);

                imageView.setImageBitmap(bitmap);
            }

        }

        private void addRow(TableLayout tableLayout) {

            row = new TableRow(getActivity());
            TableRow.LayoutParams trlp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(trlp);
            tableLayout.addView(row);
        }

        /**
         * Returning null keeps the map's default window frame and uses getInfoContents for what
         * goes inside it.
         */
        @Override
        public View getInfoWindow(Marker marker) {

            return null;
        }
    }

    /**
     * Must be called before onMapReady if no arguments are supplied, because setUpMap uses the
     * model without a null check.
     */
    public void setCompareModel(final CompareModel compareModel) {

        this.compareModel = compareModel;
    }
}
