/*
 * Wraps the response for a single advert: a result type string, a field filter list and the advert
 * itself.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import java.util.List;

public class GsonAdvertRequestResult {

    private String resultType;
    private List<String> fieldFilter;
    private GsonAdvert result;

    /**
     * The comparison ignores case, and a null resultType gives false; any other string makes the
     * result neither good nor a failure.
     */
    public Boolean isGoodResult(){
        return (this.resultType != null  && this.resultType.equalsIgnoreCase("Success"));
    }

    public Boolean isFailureResult(){
        return (this.resultType != null  && this.resultType.equalsIgnoreCase("Failure"));
    }

    public List<String> getFieldFilter() {
        return fieldFilter;
    }

    public GsonAdvert getResult() {
        return result;
    }

    public String getResultType() {
        return resultType;
    }
}
