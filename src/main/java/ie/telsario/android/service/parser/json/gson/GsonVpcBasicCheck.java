/*
 * Holds a basic check result: make, model, colour, an engine size that is null when absent, a flag
 * for whether user details are required, and the paid checks nested one level down under
 * paidCheckList.checks.
 */
package ie.telsario.android.service.parser.json.gson;

import java.util.List;

public class GsonVpcBasicCheck {
    private String make;
    private String model;
    private String colour;
    private Integer engineSize;
    private boolean userDetailsRequired;
    private PaidCheckList paidCheckList;

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getColour() {
        return colour;
    }

    public Integer getEngineSize() {
        return engineSize;
    }

    public PaidCheckList getPaidCheckList() {
        return paidCheckList;
    }

    public boolean isUserDetailsRequired() {
        return userDetailsRequired;
    }

    public static class PaidCheckList {
        private List<String> checks;

        public List<String> getChecks() {
            return checks;
        }
    }
}
