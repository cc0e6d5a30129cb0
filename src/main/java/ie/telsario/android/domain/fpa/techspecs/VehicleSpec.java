/*
 * Names each summary figure shown for a vehicle on the technical specs page, and holds only its
 * display title. TechSpecsFactory.addVehicleSpec files these under Vehicle summary in insertion
 * order.
 */
package ie.telsario.android.domain.fpa.techspecs;

public enum VehicleSpec implements SpecDetail {
    BODY_STYLE("Body style"),
    ENGINE_SIZE("Engine size"),
    FUEL_TYPE("Fuel type"),
    NUM_DOORS("Number of doors"),
    NUM_SEATS("Number of seats"),
    TRANSMISSION("Gearbox type"),
    WHEEL_DRIVE("Wheel drive"),
    /**
     * The escape is the Unicode subscript two, so the title displays as CO₂.
     */
    CO2("CO\u2082 emissions"),
    INSURANCE("Insurance group"),
    TAX_BAND("Vehicle tax band"),
    WARRANTY_MILES("Standard manufacturers warranty (miles)"),
    WARRANTY_YEARS("Standard manufacturers warranty (years)"),
    GUARANTEE_CORROSION("Standard corrosion guarantee"),
    GUARANTEE_PAINTWORK("Standard paintwork guarantee"),
    ANNUAL_TAX("Annual tax");

    private String title;

    VehicleSpec(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

}
