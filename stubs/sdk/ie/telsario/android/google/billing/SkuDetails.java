// Stand-in for SkuDetails of the Google Play In-App Billing helper (missing from the project): the
// store listing of one product, read from Google Play's JSON. The billing stand-in answers with no
// products, so it never makes one.
package ie.telsario.android.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String price;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        this.price = new JSONObject(jsonSkuDetails).optString("price");
    }

    /** The formatted price with its currency, e.g. "€4.99". */
    public String getPrice() {
        return price;
    }
}
