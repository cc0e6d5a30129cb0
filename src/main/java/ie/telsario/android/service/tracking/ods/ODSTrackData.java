/*
 * Mirrors the JSON body of an ODS call. getPostData serializes the object with Gson, which takes
 * key names from the field names, so each field name here is part of the wire format. Fields never
 * set stay null and, under Gson's default settings, are left out of the JSON. The advert ids and
 * the coordinates sit in nested objects, producing an adverts array and a searchInfo object.
 */
package ie.telsario.android.service.tracking.ods;

import com.google.gson.GsonBuilder;

/**
 * DO NOT RENAME THE INTERNAL VARIABLES. It will make it not work
 * <p/>
 * See ODSTrackBuilder
 */
public class ODSTrackData {
    private String pageType;
    private String channel;
    private String postcode;
    private String userId;
    private String referrer;
    private String referredFromType;
    private String event;
    private String searchParams;
    private String site;
    private String ipAddress;
    private String sessionId;
    private String deviceId;

    /**
     * Always exactly one advert, created up front so the advert setters can write into index 0
     * without a null check. The JSON therefore always carries a one-element adverts array.
     */
    private Advert[] adverts = new Advert[]{new Advert()};
    private SearchInfo searchInfo = new SearchInfo();

    public void setAdvertid(String advertid) {
        this.adverts[0].advertid = advertid;
        this.adverts[0].originalAdvertId = advertid;
    }

    public void setAdvertiserId(String advertiserId) {
        this.adverts[0].advertiserId = advertiserId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setSearchParams(String searchParams) {
        this.searchParams = searchParams;
    }


    public void setSite(String site) {
        this.site = site;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLongitude(String longitude) {
        this.searchInfo.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.searchInfo.latitude = latitude;
    }

    public void setReferredFromType(String referredFromType) {
        this.referredFromType = referredFromType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPostData() {
        // A new Gson is built on each call. With default settings, null fields are omitted and the
        // private fields of the nested classes are included.
        return new GsonBuilder().create().toJson(this);
    }

    private static class Advert {
        private String advertid;
        private String originalAdvertId;
        private String advertiserId;
    }

    private static class SearchInfo {
        private String latitude;
        private String longitude;
    }

}
