/*
 * A featured listing as parsed by Gson, where each @SerializedName maps one JSON key onto a field.
 * Every field, counts and prices included, is kept as a String exactly as received, so callers
 * must parse numbers themselves. Values are exposed only through getters, and any key missing from
 * the JSON leaves its field null.
 */
package ie.telsario.android.domain.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeaturedListing {

    @SerializedName("ProductName") private String title;
    @SerializedName("vEngineSize") private String engineSize;
    @SerializedName("Year") private String year;
    @SerializedName("vFuelType") private String fuelType;
    @SerializedName("FormattedMileage") private String formattedMileage;
    @SerializedName("vTransmission") private String transmission;
    /**
     * Image count arrives as text; turning it into a number is left to the caller.
     */
    @SerializedName("ImageCount") private String imageCount;
    @SerializedName("Image") private String imageUrl;
    /**
     * The list is null when the key is absent, not empty.
     */
    @SerializedName("MessoImage") private List<String> messoImageUrls;
    @SerializedName("AdvertisementId") private String advertisementId;
    @SerializedName("AdvertiserId") private String advertiserId;
    @SerializedName("Distance") private String distance;
    /**
     * Filled from the "ImpBeacon" key; the getter exposes it under the impression name.
     */
    @SerializedName("ImpBeacon") private String impressionUrl;
    @SerializedName("Price") private String price;
    @SerializedName("ProductPage") private String productPage;


    public String getTitle() {
        return title;
    }

    public String getYear() { return year; }

    public String getFuelType() {
        return fuelType;
    }

    public String getFormattedMileage() {
        return formattedMileage;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getImageCount() {
        return imageCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getMessoImageUrls() {
        return messoImageUrls;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getDistance() {
        return distance;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getEngineSize() {
        return engineSize;
    }

}
