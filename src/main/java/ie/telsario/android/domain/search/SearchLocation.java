/*
 * Holds a search location as either latitude/longitude text or a postcode, plus an accuracy value
 * and a selected flag. Coordinates count as present only when both are non-blank; setLatLng and
 * getLatLong convert between the separate fields and one comma-joined string.
 */
package ie.telsario.android.domain.search;

import ie.telsario.android.validation.PostcodeValidator;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Object to store the state of a location being transformed into lat/long;
 */
public class SearchLocation implements Serializable {

    private static final long serialVersionUID = -2564390983620829185L;

    private String latitude;
    private String longitude;
    private String postcode;
    private String accuracy;

    private boolean selectedLocation;

    /**
     * Found coordinates are enough; otherwise the postcode must pass PostcodeValidator, unlike
     * hasLocationOrPostcode, which only needs non-blank text.
     */
    public boolean isValid() {
        return isFound() || PostcodeValidator.validatePostcode(postcode);
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public boolean usingPostcode() {
        return StringUtils.isNotBlank(postcode);
    }

    public boolean isFound() {
        return StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude);
    }

    /**
     * Checks we have a valid location or postcode
     */
    public boolean hasLocationOrPostcode() {
        return isFound() || usingPostcode();
    }

    public String getLatLong() {
        // E.g. latitude "53.3" and longitude "-6.2" give "53.3,-6.2"; if either is missing the
        // result is null.
        return isFound() ? latitude + ',' + longitude : null;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Postcode and the selected flag are kept.
     */
    public void clearLatLng() {
        this.latitude = null;
        this.longitude = null;
        this.accuracy = null;
    }

    /**
     * Expects "lat,long": "53.3,-6.2" splits into latitude "53.3" and longitude "-6.2", and any
     * parts after a second comma are ignored; blank input leaves the fields unchanged.
     */
    public void setLatLng(String latLong) {
        if (StringUtils.isNotBlank(latLong)) {
            String[] pair = latLong.split(",");
            this.latitude = pair[0];
            this.longitude = pair[1];
        }
    }

    public void setSelectedLocation(boolean selectedLocation) {

        this.selectedLocation = selectedLocation;
    }

    public boolean isSelectedLocation() {

        return selectedLocation;
    }
}
