/*
 * Describes the vehicle behind an advert: make, model, year, colour, registration, body, fuel,
 * transmission, doors, owners, a feature list and two measured values with units. Every field is a
 * boxed or object type and is returned unchanged, so any of them can be null when absent from the
 * input.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import java.util.List;

public class GsonStockItem {

    private String make;

    private String model;

    private Integer manufactureYear;

    private String colour;

    /**
     * motYearMonth, and below it regFull and regYear, stay as text and are not parsed anywhere in
     * these classes.
     */
    private String motYearMonth;

    private List<String> features;

    /**
     * mileage and engineCapacity each pair a numeric value with a unit string; no unit conversion
     * happens here, so compare units before comparing values.
     */
    private GsonValueWithUnit mileage;

    private String fuelType;

    private String transmissionType;

    private Integer numberOfDoors;

    private String bodyType;

    private Long numericId;

    private String derivative;

    private String regFull;

    private String regYear;

    private GsonValueWithUnit engineCapacity;

    private Integer numberOfPreviousOwners;

    public Long getNumericId() {
        return numericId;
    }

    public String getModel() {
        return model;
    }

    public GsonValueWithUnit getMileage() {
        return mileage;
    }

    public String getRegFull() {
        return regFull;
    }

    public Integer getManufactureYear() {
        return manufactureYear;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getColour() {
        return colour;
    }

    public String getDerivative() {
        return derivative;
    }

    public String getMotYearMonth() {
        return motYearMonth;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getTransmissionType() {
        return transmissionType;
    }

    public Integer getNumberOfPreviousOwners() {
        return numberOfPreviousOwners;
    }

    public List<String> getFeatures() {
        return features;
    }

    public Integer getNumberOfDoors() {
        return numberOfDoors;
    }

    public GsonValueWithUnit getEngineCapacity() {
        return engineCapacity;
    }

    public String getMake() { return make; }

    public String getRegYear() {
        return regYear;
    }

}
