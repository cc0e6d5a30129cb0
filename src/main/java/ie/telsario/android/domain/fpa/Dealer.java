/*
 * Serializable data holder for a car dealer: identity, contact links, coordinates, address parts,
 * product codes and a service list. Beyond plain accessors it derives a few answers. Group
 * membership needs both the group product code in the product list and a non-blank group id. A
 * location counts as valid only when both coordinates fall inside a fixed latitude/longitude box
 * and the address is flagged displayable. The formatted address joins the non-blank address parts
 * with commas after cleaning them.
 */
package ie.telsario.android.domain.fpa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Dealer implements Serializable {

    /**
     * Product code whose presence in products is required before a group id counts; see
     * isPartOfGroup.
     */
    public static final String GROUP_TFD_PRODUCT_CODE = "manufacturerGroup";

    private String id;
    private String name;
    /**
     * Starts empty so addProduct works without a prior setProducts; after setProducts(null),
     * hasProduct returns false and addProduct must not be called.
     */
    private List<String> products = new ArrayList<>();
    private String emailAddress;
    private String websiteLink;
    private String mobileSiteLink;
    private Double latitude;
    private Double longitude;
    private String postcode;
    private boolean addressDisplayable;
    private String address1;
    private String address2;
    private String town;
    private String county;
    private Boolean PSL;
    private Boolean SIMI;
    private String groupId;
    private List<String> dealerServices;
    private String dealerProfile;
    private String distanceAway;
    private String dealerTelephone1;

    public String getDealerProfile() {
        return dealerProfile;
    }

    public void setDealerProfile(String dealerProfile) {
        this.dealerProfile = dealerProfile;
    }

    public List<String> getDealerServices() {
        return dealerServices;
    }

    public void setDealerServices(List<String> dealerServices) {
        this.dealerServices = dealerServices;
    }

    public boolean isPartOfGroup() {

        // Example: products ["manufacturerGroup"] with groupId "  " gives false because the
        // trimmed id is empty; with groupId "G1" it gives true.
        if (hasGroupIdProduct() && groupId != null && !groupId.trim().equals("")) {
            return true;
        }

        return false;
    }

    public boolean hasGroupIdProduct() {
        return hasProduct(GROUP_TFD_PRODUCT_CODE);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }

    public String getMobileSiteLink() {
        return mobileSiteLink;
    }

    public void setMobileSiteLink(String mobileSiteLink) {
        this.mobileSiteLink = mobileSiteLink;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * False whenever latitude or longitude is null, whatever the address flag says.
     */
    public boolean hasValidLocation() {

        // location must be in region and Dealer must have a valid public address flag
        return locationInRegion() && addressDisplayable;
    }

    public boolean isAddressDisplayable() {
        return addressDisplayable;
    }

    public void setAddressDisplayable(boolean addressDisplayable) {
        this.addressDisplayable = addressDisplayable;

    }

    public List<String> getProducts() {
        return products;
    }

    public void addProduct(String product) {
        products.add(product);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBannerUrl() {
        // The id is inserted with %s into a fixed logo image template, so a null id yields the
        // literal text null in the file name.
        return String.format("https://ie-dealerlogo.atcdn.co.uk/dealer-resource/logo/%s.jpg", this.getId());
    }

    public boolean hasDealerStockViewProduct() {
        // Answers true for every dealer; no field is consulted.
        return true;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }

    public boolean hasLatLong() {
        return latitude != null && longitude != null;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getFormattedAddress() {
        // Example: address1 "1 Main St,\r\n", blank address2, town "Naas", null county and
        // postcode "W91" give "1 Main St, Naas, W91"; with no non-blank parts the result is an
        // empty string.
        return StringUtils.join(getFormattedAddressComponents(address1, address2, town, county, postcode), ", ");
    }

    private List<String> getFormattedAddressComponents(String... addressParts) {
        List<String> cmps = new ArrayList<>();
        for (String part : addressParts) {
            if (StringUtils.isNotBlank(part)) {
                // Line breaks are removed before the trailing-comma check, so a comma followed by
                // a newline is still dropped; only one trailing comma is removed.
                cmps.add(StringUtils.removeEnd(part.replaceAll("([\r\n])", ""), ","));
            }
        }
        return cmps;
    }

    private boolean hasProduct(String productName) {
        // Exact, case-sensitive match against the list entries.
        return products != null && products.contains(productName);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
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

    public boolean hasDealerServices() {
        return dealerServices != null && !dealerServices.isEmpty();
    }

    public boolean hasDealerProfile() {
        return StringUtils.isNotBlank(dealerProfile);
    }

    public String getDistanceAway() {
        return distanceAway;
    }

    public void setDistanceAway(String distanceAway) {
        this.distanceAway = distanceAway;
    }

    public String getDealerTelephone1() {
        return dealerTelephone1;
    }

    public void setDealerTelephone1(String dealerTelephone1) {
        this.dealerTelephone1 = dealerTelephone1;
    }

    /**
     * Returns the boxed value, so it is null when never set, and unboxing it directly would then
     * throw.
     */
    public Boolean isSIMI() {
        return SIMI;
    }

    public void setSIMI(Boolean simi) {
        SIMI = simi;
    }

    public Boolean isPSL() {
        return PSL;
    }

    public void setPSL(Boolean psl) {
        this.PSL = psl;
    }

    private Boolean locationInRegion() {
        if (hasLatLong()) {
            // Bounds are inclusive: latitude 53.35 with longitude -6.26 is inside, while longitude
            // -4.5 lies east of -5.192995 and falls outside.
            return getLatitude() <= 55.4197755 &&
                    getLatitude() >= 51.2864745 &&
                    getLongitude() >= -10.807005 &&
                    getLongitude() <= -5.192995;

        }
        return false;
    }
}
