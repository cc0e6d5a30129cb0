package ie.telsario.android.ui.garage.compare;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.ui.nearme.CameraLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds map markers from the trade adverts of a compare page, grouping adverts at the same
 * location. It also carries the selection and camera state that travel with the model.
 */
public class CompareModel implements Serializable {

    private static final String LAT_LONG_DELIMITER = ",";

    private ArrayList<CompareMarker> compareMarkersToDisplay = new ArrayList<CompareMarker>();

    private ComparePage comparePage;

    private CameraLocation cameraLocation;
    private int selectedAdvertIndex;
    private boolean advertsMissing;

    /**
     * A null page leaves no markers, advertsMissing false and comparePage null.
     */
    public CompareModel(final ComparePage comparePage) {

        List<FullPageAd> adverts = new ArrayList<FullPageAd>();

        if (comparePage != null) {
            this.comparePage = comparePage;

            final List<FullPageAd> pageAdverts = comparePage.getAdverts();

            int numberOfAdverts = pageAdverts != null ? pageAdverts.size() : 0;

            if (pageAdverts != null) {
                for (FullPageAd ad : pageAdverts) {
                    // isTrue treats null as false, so adverts with an unknown location or trade
                    // flag are dropped.
                    if (BooleanUtils.isTrue(ad.hasValidLocation()) && BooleanUtils.isTrue(ad.isTrade())) {
                        adverts.add(ad);
                    }
                }
            }

            // True when any advert was dropped, e.g. 3 adverts with 2 kept gives true.
            advertsMissing = adverts.size() < numberOfAdverts;
            populateMarkersToDisplay(adverts);

        }
    }

    /**
     * Populate the markers, grouping adverts with the same latitude and longitude.
     * 
     * @param adverts The list of adverts to use.
     */
    private void populateMarkersToDisplay(final List<FullPageAd> adverts) {

        Map<String, ArrayList<String>> advertLatLongsToAds = new HashMap<String, ArrayList<String>>();

        // Populate a hash map with the latitude and longitude matched to a list of image urls.
        for (FullPageAd ad : adverts) {

            String latLongConcatenated = getLatLongConcatenated(ad);

            ArrayList<String> imageUrls = advertLatLongsToAds.get(latLongConcatenated);

            if (imageUrls != null) {

                imageUrls.add(ad.getImageUrl());

            }
            else {

                ArrayList<String> newImageUrls = new ArrayList<String>();
                newImageUrls.add(ad.getImageUrl());

                advertLatLongsToAds.put(latLongConcatenated, newImageUrls);
            }
        }

        Set<Map.Entry<String, ArrayList<String>>> markerEntrySet = advertLatLongsToAds.entrySet();

        // Create the actual markers from the hash map.
        for (Map.Entry<String, ArrayList<String>> entry : markerEntrySet) {

            // Double.toString never contains a comma, so the split always gives two parts, e.g.
            // "53.35,-6.26" becomes {"53.35", "-6.26"}.
            String[] latLong = entry.getKey().split(LAT_LONG_DELIMITER);
            ArrayList<String> imageUrls = entry.getValue();

            CompareMarker marker = new CompareMarkerImpl(latLong, imageUrls);
            compareMarkersToDisplay.add(marker);
        }
    }

    private String getLatLongConcatenated(final FullPageAd ad) {

        String[] strings = new String[] { Double.toString(ad.getAdvertLatitude()),
                Double.toString(ad.getAdvertLongitude()) };

        return strings[0] + LAT_LONG_DELIMITER + strings[1];
    }

    /**
     * Does the model have any images for the adverts?
     * @return true if images present, false otherwise
     */
    public boolean hasAdvertImages() {

        if (comparePage != null && comparePage.getAdverts() != null) {
            for (FullPageAd advert : comparePage.getAdverts()) {
                if (StringUtils.isNotBlank(advert.getImageUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The current selected marker.
     * @return Compare Marker
     */
    public CompareMarker getCompareMarker() {

        return compareMarkersToDisplay.get(selectedAdvertIndex);
    }

    /**
     * Currently selected advert index.
     * @return advert index
     */
    public int getSelectedAdvertIndex() {

        return selectedAdvertIndex;
    }

    /**
     * No range check; getCompareMarker fails later on an out-of-range index.
     */
    public void setSelectedAdvertIndex(final int selectedAdvertIndex) {

        this.selectedAdvertIndex = selectedAdvertIndex;
    }

    /**
     * List of markers to display
     * 
     * @return markers
     */
    public List<CompareMarker> getCompareMarkersToDisplay() {

        return compareMarkersToDisplay;
    }

    /**
     * Are any adverts missing a trade location?
     * @return true if adverts are missing, otherwise false
     */
    public boolean isAdvertsMissing() {

        return advertsMissing;
    }

    public ComparePage getComparePage() {

        return comparePage;
    }

    public CameraLocation getCameraLocation() {

        return cameraLocation;
    }

    public void setCameraLocation(final CameraLocation cameraLocation) {

        this.cameraLocation = cameraLocation;
    }
}
