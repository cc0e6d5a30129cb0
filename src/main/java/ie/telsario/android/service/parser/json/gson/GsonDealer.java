/*
 * Carries one dealer from a dealer locator response, with contact, address, distance and product
 * details read straight from the JSON. Only getLatLong does any work: it splits the single
 * comma-separated latLong string into parts, building a new array on each call. products starts as
 * an empty list, while dealerServices and the other fields stay null or false when the response
 * leaves them out.
 */
package ie.telsario.android.service.parser.json.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to map the results of a dealer locator request to these POJO's
 */
public class GsonDealer {
    private String id;
    private boolean addressDisplayable;
    private String name;
    /**
     * Initialised here, so a response that omits products leaves an empty list instead of null.
     */
    private List<String> products = new ArrayList<>();
    private String latLong;
    private String address1;
    private String address2;
    private String town;
    private String county;
    private String postcode;
    private String dealerGroup;
    private String distanceInMiles;
    private String email;
    private String phoneNo1;
    private String websiteLink;
    private String mobileWebsiteLink;
    private String dealerProfile;
    private List<String> dealerServices;

    /**
     * Splits the comma separated lat/long value, or returns null if there is none
     */
    public String[] getLatLong() {
        // No trimming or number parsing is done: "53.3,-6.2" gives ["53.3", "-6.2"], "53.3, -6.2"
        // keeps the leading space in the second part, and an empty string gives one empty element.
        if (latLong != null) {
            return latLong.split(",");
        } else {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo1() {
        return phoneNo1;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public String getMobileWebsiteLink() {
        return mobileWebsiteLink;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDealerGroup() {
        return dealerGroup;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getTown() {
        return town;
    }

    public String getCounty() {
        return county;
    }

    public String getDistanceInMiles() {
        return distanceInMiles;
    }

    public boolean isAddressDisplayable() {
        return addressDisplayable;
    }

    public String getEmail() {
        return email;
    }

    public String getDealerProfile() {
        return dealerProfile;
    }

    public List<String> getDealerServices() {
        return dealerServices;
    }
}
