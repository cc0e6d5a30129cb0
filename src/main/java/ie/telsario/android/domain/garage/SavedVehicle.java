/*
 * Keeps a snapshot of an advert saved to the garage. The constructor copies the listing fields,
 * and the whole ad as JSON, from a FullPageAd, while setters let stored records be rebuilt field
 * by field. As a ComparableVehicle it can be sorted by ComparableVehicleComparator and compared
 * with other vehicles by advert id alone. Dates are copied on the way in and out, and
 * requiresExpiredCheck limits how often expiry is rechecked.
 */
package ie.telsario.android.domain.garage;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.util.AdvertUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class SavedVehicle implements Serializable, ComparableVehicle {

    private Channel channel;
    private String advertId;
    private long version;
    private String advertNumericId;
    private Date dateAdded;
    private String fpaJson;
    private String dealerId;

    private String title;
    private String make;
    private String model;
    private String bodyType;
    private String price;
    private String vehiclePriceExtra;
    private String imageUrl;
    /**
     * The byte array is stored and returned as the same instance, so changes a caller makes to it
     * show up here.
     */
    private byte[] image;
    private boolean expired;

    // when was expiry status checked, if ever?
    private Date expiryStatusChecked = null;

    public SavedVehicle() {
    }

    /**
     * price holds the ad's formatted price, which ComparableVehicleComparator later strips back to
     * digits. imageUrl stays null when the ad has no images, and dealerId stays null when it has
     * no dealer.
     */
    public SavedVehicle(Channel channel, FullPageAd fpa, Date dateAdded) {
        setDateAdded(dateAdded);
        this.channel = channel;
        advertId = fpa.getAdvertId();
        title = fpa.getVehicleTitle();
        make = fpa.getMake();
        model = fpa.getModel();
        bodyType = fpa.getBodyType();
        price = fpa.getFormattedPrice();
        vehiclePriceExtra = fpa.getVehiclePriceExtra();
        fpaJson = AdvertUtil.toJson(fpa);
        imageUrl = fpa.getImageCount() > 0 ? fpa.getMasterBigImage() : null;
        expired = fpa.isExpired();
        advertNumericId = fpa.getAdvertNumericId();
        if (fpa.getDealer() != null) {
            dealerId = fpa.getDealer().getId();
        }
    }

    public SavedVehicle(Channel channel, FullPageAd fpa) {
        // Stamps the vehicle with the current time, which drives the most-recent ordering.
        this(channel, fpa, new Date());
    }

    public Channel getChannel() {
        return channel;
    }

    public String getAdvertId() {
        return advertId;
    }

    public Date getDateAdded() {
        // Returns a clone so a caller changing the Date cannot alter the stored value.
        return dateAdded != null ? (Date) dateAdded.clone() : null;
    }

    public String getFpaJson() {
        return fpaJson;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getDealerId() {
        return dealerId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String getVehiclePriceExtra() {
        return this.vehiclePriceExtra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getModel() {
        return model;
    }

    public String getMake() {
        return make;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public Date getExpiryStatusChecked() {
        return expiryStatusChecked;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded != null ? (Date) dateAdded.clone() : null;
    }

    public void setFpaJson(String fpaJson) {
        this.fpaJson = fpaJson;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVehiclePriceExtra(String vehiclePriceExtra) {
        this.vehiclePriceExtra = vehiclePriceExtra;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public void setChannel(String channelName) {
        // Takes the channel's text form and translates it, unlike the constructors, which take a
        // Channel.
        this.channel = Channel.translate(channelName);
    }

    public void setExpiryStatusChecked(Date expiryStatusChecked) {
        this.expiryStatusChecked = expiryStatusChecked;
    }

    @Override
    public int hashCode() {
        // Hashes only advertId to stay consistent with equals; a null id hashes to 0.
        return advertId != null ? advertId.hashCode() : 0;
    }


    @Override
    public boolean equals(Object o) {
        // Any ComparableVehicle with the same advertId is equal, whatever its other fields; two
        // null ids also count as equal.
        return o != null && o instanceof ComparableVehicle
                && StringUtils.equals(this.advertId, ((ComparableVehicle) o).getAdvertId());
    }

    /**
     * @return true if expired check never ran or it ran more than 5 minutes ago, otherwise false
     */
    public Boolean requiresExpiredCheck() {
        // A null timestamp means the check has never run.
        if (expiryStatusChecked == null) {
            return true;
        }
        Date now = new Date();
        long durationMillis = now.getTime() - expiryStatusChecked.getTime();
        // toMinutes truncates, so 5 minutes 59 seconds gives 5 and returns false; at least 6 whole
        // minutes must pass. A timestamp in the future gives a negative duration and also returns
        // false.
        return TimeUnit.MILLISECONDS.toMinutes(durationMillis) > 5; // never run the check more than once every 5 mins
    }

    public String getAdvertNumericId() {
        return advertNumericId;
    }

    @Override
    public boolean isSavedAdvert() {
        return true;
    }
}
