/*
 * Shows dealers as pins on a Google map, keeps one highlighted pin for the selected dealer, and
 * saves each camera position into the shared NearMeViewModel so it can be restored later. Once
 * getMapAsync delivers the map, setUpMap wires the click listeners and places pins while
 * collecting their positions in a LatLngBounds.Builder. It then picks one of three camera-change
 * listeners, depending on whether the view model asks to focus a dealer or already holds a camera
 * location. setDealers and addDealers reuse the builder to fit the camera around the pins, with a
 * fixed fallback box when no pin has a location. Marker taps swap the highlighted pin and raise
 * UPDATE_CTA_PANEL, while info-window taps open dealer stock or start a search from the tapped
 * point. setNearMeViewModel and setEventBus are expected before the map is ready, because setUpMap
 * places no pins without a view model and updateCTAPanel calls the bus directly.
 */
package ie.telsario.android.ui.nearme;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;

import merlin.search.android.R;

public class NearMeMapViewFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Zoom used whenever a single dealer is shown, both when focusing a selected dealer and when
     * the list holds exactly one dealer.
     */
    private static final float SINGLE_DEALER_ZOOM_LEVEL = 15.0f;
    /**
     * Compared against marker titles in infoWindowClickListener to tell the search-here pin apart
     * from dealer pins.
     */
    private static final String SEARCH_FROM_HERE = "Start search from here";

    /**
     * Corners of the fallback box added by setupUKBounds, in degrees: southwest (45, -15) and
     * northeast (65, 5).
     */
    private static final int MIN_LATITUDE_FOR_UK = 45;
    private static final int MAX_LATITUDE_FOR_UK = 65;
    private static final int MIN_LONGITUDE_FOR_UK = -15;
    private static final int MAX_LONGITUDE_FOR_UK = 5;
    /**
     * Animation length in milliseconds for camera moves caused by taps.
     */
    private static final int CAMERA_ANIMATE_DURATION = 200;

    private GoogleMap map;
    /**
     * Collects the position of every placed pin so buildBounds can fit the camera around them;
     * setUpMap and setDealers recreate it, while addDealers keeps adding to it.
     */
    private LatLngBounds.Builder builder;
    private NearMeViewModel nearMeViewModel;
    /**
     * Cached lazily by getCameraUpdatePadding; zero means not yet computed.
     */
    private int cameraUpdatePadding;
    /**
     * The highlighted marker for the selected dealer; it stays null until placeDealerPins meets
     * the selected dealer, and markerClickListener replaces it.
     */
    private Marker selectedPin;
    private Marker searchHerePin;
    /**
     * Counts map taps since the last marker tap, which resets it to zero.
     */
    private int mapClicks;
    private EventBus eventBus;

    /**
     * Taps on the search-here pin start a search at that pin's position; any other info window
     * opens stock for the view model's selected dealer rather than reading the tapped marker.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            if (nearMeViewModel != null) {
                if (SEARCH_FROM_HERE.equals(marker.getTitle())) {
                    startSearchFromSelectedLocation(marker.getPosition());
                } else {
                    Dealer dealer = nearMeViewModel.getSelectedDealer();
                    NearMeFragment.viewDealerStock(eventBus,
                                                dealer,
                                                nearMeViewModel.getSearchCriteria(),
                                                LinkTracker.dealerStockFromNearMePinInfo(dealer),
                                                getFragmentManager(),
                                                getResources().getBoolean(R.bool.isTablet));
                }
            }
        }
    };

    /**
     * Only the second and later map taps since a marker tap recenter the camera: after a marker
     * tap sets the count to 0, the first map tap makes it 1 and does nothing, and the second makes
     * it 2 and pans to the tapped point.
     */
    private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng position) {
            mapClicks++;
            if (map != null && mapClicks > 1) {
                if (searchHerePin != null) {
                    searchHerePin.remove();
                }
                CameraUpdate update = CameraUpdateFactory.newLatLng(position);
                map.animateCamera(update, CAMERA_ANIMATE_DURATION, null);
            }
        }
    };
    /**
     * Swaps the highlight: the old selected pin is redrawn as a plain marker, the tapped marker is
     * replaced by a highlighted one built from the newly selected dealer, and the camera pans to
     * it. Returning true consumes the tap, so the map's default centring and info window do not
     * run; the selected pin's info window is shown explicitly instead.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (nearMeViewModel != null && map != null) {
                DealerContactDetailsList dealerContactDetailsList =  nearMeViewModel.getDealerContactDetailsList();
                if (selectedPin != null && !dealerContactDetailsList.isEmpty() && markerNotAlreadySelected(marker)) {
                    LatLng position = marker.getPosition();
                    // The selection must change first, so that the CTA panel event follows the new
                    // selection and getDealer below returns the tapped dealer.
                    dealerContactDetailsList.setSelectedDealer(marker.getTitle(), position.latitude, position.longitude);

                    updateCTAPanel();

                    // Re-adds the previous selection with the default icon at the same position
                    // and title before its highlighted marker is removed.
                    map.addMarker(getMarkerOptions(selectedPin.getPosition(),
                                                   selectedPin.getTitle(),
                                                   false));
                    selectedPin.remove();
                    marker.remove();

                    Dealer dealer = dealerContactDetailsList.getDealer();
                    selectedPin = map.addMarker(getMarkerOptionsForDealer(dealer, true));
                    CameraUpdate update = CameraUpdateFactory.newLatLng(selectedPin.getPosition());
                    map.animateCamera(update, CAMERA_ANIMATE_DURATION, null);
                    // Tells the list view to scroll to the dealer picked on the map.
                    nearMeViewModel.setScrollToSelectedDealer(true);
                }
                // Any marker tap, even on the pin that is already selected, restarts the two-tap
                // count in mapClickListener.
                mapClicks = 0;
                if (selectedPin != null) {
                    selectedPin.showInfoWindow();
                }

                if (searchHerePin != null) {
                    searchHerePin.remove();
                }
            }
            return true;
        }
    };

    /**
     * Once the camera has settled, every later move is saved to the view model, so
     * returnToPreviousLocation can restore it.
     */
    private GoogleMap.OnCameraChangeListener standardCameraChange = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            setCameraLocation(new CameraLocation(cameraPosition));
        }
    };

    /**
     * Used when no camera location is saved. On a camera change it fits the pins, adding the
     * fallback box when the view model has no dealers. updateCameraBounds then switches to
     * standardCameraChange, so a successful fit happens once.
     */
    private GoogleMap.OnCameraChangeListener initialBoundsChange = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (builder != null) {
                if (nearMeViewModel == null || !nearMeViewModel.hasDealers()) {
                    setupUKBounds();
                }
                updateCameraBounds(buildBounds(), false);
            }
        }
    };

    /**
     * Restores the camera saved in the view model on the first camera change; performCameraUpdate
     * then switches to standardCameraChange.
     */
    private GoogleMap.OnCameraChangeListener returnToPreviousLocation = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (nearMeViewModel != null ) {
                    performCameraUpdate(nearMeViewModel.getCameraLocation());
                }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map arrives later in onMapReady, which runs setUpMap.
        getMapAsync(this);
        return view;
    }

    public void setUpMap() {
        if (map != null) {
            try {
                // Without location permission this throws SecurityException, and the map is set up
                // without the my-location layer.
                map.setMyLocationEnabled(true);
            } catch (SecurityException ignored) {}

            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);

            map.setOnMarkerClickListener(markerClickListener);
            map.setOnInfoWindowClickListener(infoWindowClickListener);
            map.setOnMapClickListener(mapClickListener);

            // Pins and the camera listener need the view model; without it the map gets only its
            // UI settings and click listeners.
            if (nearMeViewModel != null) {
                builder = new LatLngBounds.Builder();
                placeDealerPins(nearMeViewModel.getDealerContactDetailsList(), true);
                // Must follow placeDealerPins, because fitting the bounds reads the builder filled
                // there.
                setCameraChangeListener();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap mapReady) {
        this.map = mapReady;
        setUpMap();
    }

    /**
     * Replaces every marker, including the selected pin, then fits the camera without animation.
     * It does nothing until the map is ready.
     */
    public void setDealers(DealerContactDetailsList dealerContactDetailsList) {
        if (map != null) {
            map.clear();
            builder = new LatLngBounds.Builder();
            placeDealerPins(dealerContactDetailsList, true);
            updateCameraBounds(buildBounds(), false);
        }
    }

    /**
     * Appends to the existing builder, so the animated fit covers both old and new dealers; pins
     * added here are never highlighted.
     */
    public void addDealers(DealerContactDetailsList dealerContactDetailsList) {
        placeDealerPins(dealerContactDetailsList, false);
        updateCameraBounds(buildBounds(), true);
    }

    public void setNearMeViewModel(NearMeViewModel nearMeViewModel) {
        this.nearMeViewModel = nearMeViewModel;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * A pending focus on the selected dealer moves the camera straight away. Otherwise, with no
     * saved location the first camera change fits the bounds, and with a saved location it
     * restores that location.
     */
    private void setCameraChangeListener() {
        DealerContactDetailsList dealerContactDetailsList =  nearMeViewModel.getDealerContactDetailsList();
        if (dealerContactDetailsList.shouldFocusOnSelectedDealer()) {
            LatLng latLng = getLatLngForDealer(dealerContactDetailsList.getDealer());
            if (latLng != null) {
                // Saving the dealer's location first makes performCameraUpdate move there. If the
                // dealer has no valid location, the previously saved location is used instead, and
                // no move happens if that is null.
                setCameraLocation(new CameraLocation(latLng.latitude, latLng.longitude, SINGLE_DEALER_ZOOM_LEVEL));
            }
            performCameraUpdate(nearMeViewModel.getCameraLocation());
            // Clears the one-shot focus flag, so the next setup restores the saved camera instead.
            dealerContactDetailsList.setShouldFocusOnSelectedDealer(false);
            map.setOnCameraChangeListener(standardCameraChange);
        } else {
            if (nearMeViewModel.getCameraLocation() == null){
                map.setOnCameraChangeListener(initialBoundsChange);
            } else {
                map.setOnCameraChangeListener(returnToPreviousLocation);
            }
        }
    }

    /**
     * With exactly one dealer in the view model, this centers on that dealer at
     * SINGLE_DEALER_ZOOM_LEVEL whatever the bounds are; otherwise it fits the bounds with padding.
     */
    private void updateCameraBounds(LatLngBounds bounds, boolean animationRequired) {
        if (nearMeViewModel != null) {
            try {
                CameraUpdate update;
                if (nearMeViewModel.getDealerCount() == 1) {
                    update = CameraUpdateFactory.newLatLngZoom(getLatLngForDealer(nearMeViewModel.getDealer()), SINGLE_DEALER_ZOOM_LEVEL);
                } else {
                    update = CameraUpdateFactory.newLatLngBounds(bounds, getCameraUpdatePadding());
                }

                if (animationRequired) {
                    map.animateCamera(update);
                } else {
                    map.moveCamera(update);
                }
                map.setOnCameraChangeListener(standardCameraChange);
                // Saves the resulting position so later restores start from it.
                setCameraLocation(new CameraLocation(map.getCameraPosition()));
            } catch (IllegalStateException e) {
                // A bounds update throws IllegalStateException before the map view has a size; the
                // fit is then retried on the next camera change.
                map.setOnCameraChangeListener(initialBoundsChange);
            }
        }
    }

    private void performCameraUpdate(CameraLocation cameraLocation) {
        if (cameraLocation != null) {
            // Moves without animation, then starts saving every later camera change.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraLocation.convertToCameraPosition());
            map.moveCamera(update);
            map.setOnCameraChangeListener(standardCameraChange);
        }
    }

    private void setCameraLocation(CameraLocation cameraLocation) {
        if (nearMeViewModel != null) {
            nearMeViewModel.setCameraLocation(cameraLocation);
        }
    }

    /**
     * Returns null when the dealer is null or lacks a valid location.
     */
    private LatLng getLatLngForDealer(Dealer dealer) {
        if (dealer != null && dealer.hasValidLocation()) {
            return new LatLng(dealer.getLatitude(), dealer.getLongitude());
        }
        return null;
    }

    /**
     * Only dealers with a valid location get a pin and a bounds entry. When selectDealer is true,
     * the selected dealer gets the highlighted icon, an open info window and a CTA panel update.
     */
    private void placeDealerPins(DealerContactDetailsList dealerContactDetailsList, boolean selectDealer) {
        for (Object dealerEntry : dealerContactDetailsList.getDealers()) {
            // Entries come back as Object and are cast; any entry of another type throws
            // ClassCastException.
            DealerContactDetails currentDealerContactDetails = (DealerContactDetails) dealerEntry;
            Dealer currentDealer = currentDealerContactDetails.getDealer();
            if (currentDealer != null && currentDealer.hasValidLocation()) {
                Marker newMarker;
                if (selectDealer && currentDealerContactDetails.equals(dealerContactDetailsList.getSelectedDealer())) {
                    newMarker = map.addMarker(getMarkerOptionsForDealer(currentDealer, true));
                    newMarker.showInfoWindow();
                    selectedPin = newMarker;
                    updateCTAPanel();
                } else {
                    newMarker = map.addMarker(getMarkerOptionsForDealer(currentDealer, false));
                }
                builder.include(newMarker.getPosition());
            }
        }
    }

    /**
     * Selected markers use ic_selected_map_marker, and all others use the default marker.
     */
    private MarkerOptions getMarkerOptions(LatLng position, String title, boolean isSelected) {
        return new MarkerOptions().position(position)
                .title(title)
                .icon(isSelected ? BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_map_marker) : BitmapDescriptorFactory.defaultMarker());
    }

    /**
     * Compares the tapped marker's title and coordinates with the current selected dealer using
     * equalsDealer.
     */
    private boolean markerNotAlreadySelected(Marker marker) {
        DealerContactDetailsList dealerContactDetailsList =  nearMeViewModel.getDealerContactDetailsList();
        Dealer selectedDealer = dealerContactDetailsList.getDealer();
        LatLng position = marker.getPosition();
        return !dealerContactDetailsList.equalsDealer(selectedDealer, marker.getTitle(), position.latitude, position.longitude);
    }

    private MarkerOptions getMarkerOptionsForDealer(Dealer dealer, boolean isSelected) {
        return getMarkerOptions(getLatLngForDealer(dealer),
                                dealer.getName(),
                                isSelected);
    }

    /**
     * Calls eventBus without a null check, so it must be set before any pin is selected.
     */
    private void updateCTAPanel() {
        eventBus.activateSystemEvent(SystemEvent.UPDATE_CTA_PANEL);
    }

    /**
     * Coordinates are stored as decimal strings, so 53.35 becomes "53.35". The location is marked
     * as user-selected and written into the criteria, which are then sent with
     * RUN_NEAR_ME_FROM_HERE_SEARCH.
     */
    private void startSearchFromSelectedLocation(LatLng position) {
        if (position != null) {
            SearchLocation location = new SearchLocation();
            location.setLatitude(Double.valueOf(position.latitude).toString());
            location.setLongitude(Double.valueOf(position.longitude).toString());
            location.setSelectedLocation(true);
            nearMeViewModel.updateSearchCriteriaLocation(location);

            eventBus.activateSystemEvent(SystemEvent.RUN_NEAR_ME_FROM_HERE_SEARCH,
                            EventBus.createEventParam(EventKey.SEARCH_CRITERIA, nearMeViewModel.getSearchCriteria()));
        }
    }

    /**
     * Falls back to the UK when no pin has a valid location, as an empty builder can't build.
     */
    private LatLngBounds buildBounds() {
        try {
            return builder.build();
        } catch (IllegalStateException e) {
            // Adds the corners of the fallback box, so an empty builder then builds bounds from
            // (45, -15) to (65, 5).
            setupUKBounds();
            return builder.build();
        }
    }

    /**
     * Adds to the existing builder, so when pins are present the bounds cover both the pins and
     * the box.
     */
    private void setupUKBounds() {
        LatLng southwest = new LatLng(MIN_LATITUDE_FOR_UK, MIN_LONGITUDE_FOR_UK);
        LatLng northeast = new LatLng(MAX_LATITUDE_FOR_UK, MAX_LONGITUDE_FOR_UK);
        builder.include(southwest);
        builder.include(northeast);
    }

    private int getCameraUpdatePadding() {
        // Computed on first use: 80 on tablets and 180 otherwise, or 180 when resources are null.
        if (cameraUpdatePadding == 0) {
            Resources resources = getResources();
            cameraUpdatePadding = resources != null && resources.getBoolean(R.bool.isTablet) ? 80 : 180;
        }
        return cameraUpdatePadding;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references makes the guarded listeners do nothing for callbacks that
        // arrive after the view is gone.
        nearMeViewModel = null;
        eventBus = null;
        map = null;
        builder = null;
        selectedPin = null;
        searchHerePin = null;
    }
}
