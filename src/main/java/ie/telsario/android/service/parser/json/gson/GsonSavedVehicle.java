/*
 * Holds one saved vehicle as read from the JSON: advert id, channel, title, descriptive
 * attributes, prices, image details and seller flags. The getters only return the mapped fields
 * and convert nothing, so dates, prices and sizes remain strings. Fields left out of the JSON keep
 * Java defaults: null for strings, false for the booleans and 0 for the ints.
 */
package ie.telsario.android.service.parser.json.gson;

import com.google.gson.annotations.SerializedName;

public class GsonSavedVehicle {
    /**
     * Filled from the _id key by field name and exposed as getAdvertId.
     */
    private String _id;
    private String channel;
    private String advertTitle;
    private String make;
    private String model;
    private String price;
    private String bodyType;
    private String transmission;
    private String yearOfManufacture;
    private String fuelType;
    private String engineSize;
    private String mileage;
    private String insertDate;
    /**
     * Maps the JSON key fullImageUri onto imageUri, so renaming this field keeps the mapping but
     * changing the annotation value breaks it.
     */
    @SerializedName("fullImageUri")
    private String imageUri;
    private boolean expired;
    private boolean privateSeller;
    /**
     * An absent count reads as 0, which cannot be told apart from a real zero.
     */
    private int advertVersionNumber;
    private int numberOfImages;
    private String dealerId;
    private String channelSpecificPrice;
    private String vehiclePriceExtra;

    public String getAdvertId() {
        return _id;
    }

    public String getAdvertTitle() {
        return advertTitle;
    }

    public String getChannel() {
        return channel;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getPrice() {
        return price;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getEngineSize() {
        return engineSize;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public String getYearOfManufacture() {
        return yearOfManufacture;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getMileage() {
        return mileage;
    }

    public String getImageUri() {
        return imageUri;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isPrivateSeller() {
        return privateSeller;
    }

    public int getAdvertVersionNumber() {
        return advertVersionNumber;
    }

    public int getNumberOfImages() {
        return numberOfImages;
    }

    public String getDealerId() {
        return dealerId;
    }

    public String getChannelSpecificPrice() {
        return channelSpecificPrice;
    }

    public String getVehiclePriceExtra() {
        return vehiclePriceExtra;
    }
}
