/*
 * Names each dimension, weight and capacity figure that can appear on the technical specs page,
 * and holds only its display title. TechSpecsFactory.addDimensionsSpec pairs one of these with a
 * value and files it under the Dimensions group, where entries keep the order they were added in
 * because only feature groups are sorted.
 */
package ie.telsario.android.domain.fpa.techspecs;

public enum DimensionsSpec implements SpecDetail {

    HEIGHT("Height"),
    HEIGHT_INC_RAILS("Height (inc. roof rails)"),
    LENGTH("Length"),
    WHEELBASE("Wheelbase"),
    WIDTH("Width"),
    WIDTH_INC_MIRRORS("Width (inc. mirrors)"),
    FUEL_TANK("Fuel tank"),
    GROSS_WEIGHT("Gross vehicle weight"),
    LUGGAGE_CAP_SEATS_UP("Luggage capacity (seats up)"),
    LUGGAGE_CAP_SEATS_DOWN("Luggage capacity (seats down)"),
    MAX_LOADING_WEIGHT("Max loading weight"),
    MAX_ROOF_LOAD("Max roof load"),
    MAX_TOWING_WEIGHT_BRAKED("Max towing weight (braked)"),
    MAX_TOWING_WEIGHT_UNBRAKED("Max towing weight (unbraked)"),
    MIN_KERB_WEIGHT("Minimum kerb weight"),
    TURNING_CIRCLE("Turning circle");

    private String title;

    DimensionsSpec(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

}
