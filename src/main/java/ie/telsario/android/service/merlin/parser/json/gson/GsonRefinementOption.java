/*
 * Holds one selectable filter value with a display name, an optional value, an SEO name and a
 * count.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

public class GsonRefinementOption {

    /**
     * count is a primitive int, so a missing key leaves it at 0 rather than null.
     */
    private int count;
    private String name;
    private String value;
    private String seoName;

    public  int getCount(){
        return this.count;
    }

    public String getName(){
        return this.name;
    }

    public String getSeoName() {
        return this.seoName;
    }

    /**
     * Falls back to name when value is null, so an option that carries only a name still yields a
     * value; if both are null the result is null.
     */
    public String getValue(){
        if(this.value != null){
            return this.value;
        }else{
            return name;
        }
    }
}
