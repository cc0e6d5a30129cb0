/*
 * Pairs a numeric value with a unit string.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

public class GsonValueWithUnit {

    private String unit;
    private Double value;

    public String getUnit() {
        return unit;
    }

    public Double getValue() {
        return value;
    }

    /**
     * Uses Double.toString, so 12000.0 comes back as "12000.0" and 15000000.0 as "1.5E7"; a null
     * value gives null.
     */
    public String getValueAsString(){
        if(value != null){
            return value.toString();
        }else{
            return null;
        }
    }
}
