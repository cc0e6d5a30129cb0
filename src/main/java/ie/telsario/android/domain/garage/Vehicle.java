/*
 * Holds the display fields of a vehicle shown in the garage, filled either from a FullPageAd or
 * from explicit values. Both constructors pass mileage through cleanMileage. The formatting
 * getters turn numeric price and mileage strings into readable text, and return the raw value
 * whenever it is blank or does not parse as an integer.
 */
package ie.telsario.android.domain.garage;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.util.formatters.NumberFormatter;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Vehicle represents a vehicle that is currently viewed in the garage.
 */
public class Vehicle implements Serializable {

    /**
     * A fixed serial id keeps previously serialized instances readable as long as the class
     * changes compatibly.
     */
    private static final long serialVersionUID = -4385501475283984489L;
    private String title;
    private String make;
    private String model;
    private String price;
    private String bodytype;
    private VehicleImage image;
    private String transmission;
    private String engineSize;
    private String fuelType;
    private String mileage;
    private Channel channel;

    public Vehicle(FullPageAd fpa) {
        title = fpa.getVehicleTitle();
        make = fpa.getMake();
        model = fpa.getModel();
        // Uses the raw price rather than the formatted one, so getFormattedPrice can parse it.
        price = fpa.getPrice();
        bodytype = fpa.getBodyType();
        transmission = fpa.getTransmission();
        engineSize = fpa.getEngineSize();
        fuelType = fpa.getFuelType();
        mileage = fpa.getMileage();
        channel = fpa.getChannel();
        // Overwrites the mileage assigned above: "-1" becomes an empty string and "12000" stays.
        // Non-numeric or null text is kept as it is, because parseInt throws and the exception is
        // ignored.
        cleanMileage(fpa.getMileage());

        // An ad without images gets an empty path rather than null.
        image = new VehicleImage(fpa.getImageCount() > 0 ? fpa.getMasterBigImage() : "");
    }

    public Vehicle(String title, String make, String model, String price, String bodytype,
                   String mileage, String transmission, String engineSize, String fuelType,
                   String imagePath, Channel channel) {
        this.title = title;
        this.make = make;
        this.model = model;
        this.price = price;
        this.bodytype = bodytype;
        this.transmission = transmission;
        this.engineSize = engineSize;
        this.fuelType = fuelType;
        this.mileage = mileage;
        this.channel = channel;
        cleanMileage(mileage);

        image = new VehicleImage(imagePath);
    }

    private void cleanMileage(String mileage) {
        try {
            if (Integer.parseInt(mileage) < 0) {
                mileage = "";
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        this.mileage = mileage;
    }

    public VehicleImage getImage() {
        return image;
    }

    public void setImage(VehicleImage image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getFormattedPrice() {
        String formattedPrice = price;
        try {
            if (StringUtils.isBlank(price)) {
                throw new NumberFormatException("field blank");
            }
            // Reached only for a non-blank price. "POA" or "12,500" fail parseInt and are returned
            // unchanged, while "12500" gets a pound sign in front of the formatter's output.
            formattedPrice = "\u00a3" + NumberFormatter.formatNumberWithCommaSeparator(Integer.parseInt(this.price));
        } catch (NumberFormatException e) {
            // leave unchanged
        }
        return formattedPrice;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getBodytype() {
        return bodytype;
    }

    public String getMileage() {
        return mileage;
    }

    public String getFormattedMileage() {
        String formattedMileage = mileage;
        try {
            if (StringUtils.isBlank(mileage)) {
                throw new NumberFormatException("field not set");
            }
            // Blank mileage, including the empty string cleanMileage leaves for negative values,
            // is returned as it is; a numeric value is formatted and gets " miles" appended.
            formattedMileage = NumberFormatter.formatNumberWithCommaSeparator(Integer.parseInt(mileage)) + " miles";
        } catch (NumberFormatException e) {
            // leave unchanged
        }
        return formattedMileage;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getEngineSize() {
        return engineSize;
    }

    public String getFuelType() {
        return fuelType;
    }

    public Channel getChannel() {
        return channel;
    }


}
