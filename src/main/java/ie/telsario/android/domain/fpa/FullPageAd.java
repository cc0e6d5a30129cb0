/*
 * Detailed advert model that extends the search-result model with advertiser contact data, images,
 * an attached Dealer, expert reviews and an expired flag. It answers the advert, contact-details
 * and comparable-vehicle contracts from those fields. Several getters forward to inherited
 * search-result values, such as the image URL and the title. getBulletPointList builds the short
 * spec list from inherited and local fields, and getReviewCount reads through the optional reviews
 * wrapper.
 */
package ie.telsario.android.domain.fpa;

import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FullPageAd extends SearchResult implements AdvertSummary, ContactDetails, ComparableVehicle {

    private String advertiserBusinessId;

    private String vehicleColour;
    private Integer vehicleDoors;

    private String advertUrl;

    private Dealer dealer;
    /**
     * Dealer name as carried on the advert itself and returned by getDealerName, kept separately
     * from the name inside dealer.
     */
    private String adDealerName;

    private String advertiserEmail;
    /**
     * Starts empty and addImage appends here, but hasImage uses getImageCount rather than the size
     * of this list.
     */
    private List<String> images = new ArrayList<>();

    private String websiteLink;

    private String advertiserPhoneNumber1;
    private String advertiserPhoneNumber2;

    private ExpertReviewsWrapper expertReviewsWrapper;

    private boolean dealerShowAddressFlag;

    private boolean expired;


    /**
     * Public field that stays null until a caller assigns it.
     */
    public List<KeyFact> keyFacts = null;

    public String getImageUrl() {
        // The summary image comes from the inherited large master image.
        return getMasterBigImage();
    }

    public String getTitle() {return getVehicleTitle();}

    public String getAdvertiserPhone() {return advertiserPhoneNumber1;}
    /**
     * Both phone getters return the first number exactly as stored.
     */
    public String getAdvertiserPhoneClean() {return advertiserPhoneNumber1;}

    /**
     * Fixed answers for the interfaces: this ad is never saved and has no date added or price
     * extra. It is expired only when set so, as for a saved copy of an advert that has gone.
     */
    @Override
    public boolean isSavedAdvert() {
        return false;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public Dealer getDealer() {
        // Null until setDealer is called, so users of the contact-details contract must allow for
        // that.
        return dealer;
    }

    @Override
    public PageType getPageType() {
        // Constant ADVERT for every instance, expired or not.
        return PageType.ADVERT;
    }

    @Override
    public Date getDateAdded() {
        return null;
    }

    @Override
    public String getVehiclePriceExtra() {
        return null;
    }

    public List<String> getImages() {
        return images;
    }

    public void addImage(String image) {
        // The null guard makes adding a no-op rather than an exception if the list is ever absent.
        if (images != null) this.images.add(image);
    }

    public String getAdvertiserEmail() {
        return advertiserEmail;
    }

    public boolean hasImage() {
        return getImageCount() > 0;
    }

    public String getAdvertiserPhoneNumber1() {
        return advertiserPhoneNumber1;
    }

    public void setAdvertiserPhoneNumber1(String advertiserPhoneNumber1) {
        this.advertiserPhoneNumber1 = advertiserPhoneNumber1;
    }

    public void setAdvertiserPhoneNumber2(String advertiserPhoneNumber2) {
        this.advertiserPhoneNumber2 = advertiserPhoneNumber2;
    }

    public void setDealerShowAddressFlag(boolean shouldShowAddress) {dealerShowAddressFlag = shouldShowAddress;}

    public String getAdvertiserBusinessId() {
        return advertiserBusinessId;
    }

    public void setAdvertiserBusinessId(String advertiserBusinessId) {
        this.advertiserBusinessId = advertiserBusinessId;
    }

    public String getVehicleColour() {
        return vehicleColour;
    }

    public void setVehicleColour(String vehicleColour) {
        this.vehicleColour = vehicleColour;
    }

    public Integer getVehicleDoors() {
        return vehicleDoors;
    }

    public void setVehicleDoors(Integer vehicleDoors) {
        this.vehicleDoors = vehicleDoors;
    }

    public void setAdvertiserEmail(String advertiserEmail) {
        this.advertiserEmail = advertiserEmail;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }

    public String getDealerName() {
        return adDealerName;
    }

    public void setDealerName(String adDealerName) {
        this.adDealerName = adDealerName;
    }

    public void setDealer(Dealer dealer) { this.dealer = dealer; }

    /**
     * The order is fixed: year, body type, transmission, engine size, doors, colour, MOT expiry,
     * owners, county; null or empty strings and non-positive counts are left out.
     */
    public List<String> getBulletPointList() {
        List<String> list = new ArrayList<>();

        if (getYear() != null && !getYear().isEmpty()) list.add(getYear());
        if (getBodyType() != null && !getBodyType().isEmpty()) list.add(getBodyType());
        if (getTransmission() != null && !getTransmission().isEmpty()) list.add(getTransmission());
        if (getEngineSize() != null && !getEngineSize().isEmpty()) list.add(getEngineSize());
        // Example: 5 gives "5 Doors", and 1 gives "1 Doors" because the label is not singularised;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        if (getVehicleDoors() != null && getVehicleDoors() > 0) list.add(String.format(Locale.ENGLISH, "%d Doors", getVehicleDoors()));
        if (getVehicleColour() != null && !getVehicleColour().isEmpty()) list.add(getVehicleColour());
        if (getMotExpires() != null && !getMotExpires().isEmpty()) list.add(getMotExpires());
        // Owners follow the same pattern: 3 gives "3 Owners", while 0 or null adds nothing.
        if (getPreviousOwners() != null && getPreviousOwners() > 0) list.add(String.format(Locale.ENGLISH, "%d Owners", getPreviousOwners()));
        if (getAdvertiserCounty() != null && !getAdvertiserCounty().isEmpty()) list.add(getAdvertiserCounty());

        return list;
    }

    public ExpertReviewsWrapper getExpertReviewsWrapper() {
        return expertReviewsWrapper;
    }

    public void setExpertReviewsWrapper(ExpertReviewsWrapper reviews) {
        this.expertReviewsWrapper = reviews;
    }

    public int getReviewCount() {
        // Zero when no reviews wrapper is attached; otherwise the wrapper's own count.
        if (expertReviewsWrapper == null) return 0;
        else return expertReviewsWrapper.getReviewCount();
    }

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }
}
