/*
 * Holds what is needed to describe one ODS tracking call and turns it into the JSON body that is
 * posted. createPostData copies these values into an ODSTrackData and serializes it: the event,
 * search criteria, user, session and device identifiers, advert and dealer ids, referrer and view
 * origin. The nested IPFactory supplies the device's IPv4 address. The builder is Serializable,
 * but its IP lookup helper is transient and can be swapped through setIPFactory.
 */
package ie.telsario.android.service.tracking.ods;

import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.tracking.ViewOrigin;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

public class ODSTrackBuilder implements Serializable {
    private static final long serialVersionUID = 4998558221234752216L;
    private final ContactDetails contactDetails;
    private final SearchCriteria searchCriteria;
    private final HandsetEvent event;
    private final String userId;
    private final Referrer referrer;
    private final ViewOrigin viewOrigin;
    private final String sessionUID;
    private final String deviceUID;

    /**
     * Transient, so it is not written when the builder is serialized. A deserialized builder has
     * no factory until setIPFactory is called, and createPostData must not run before then.
     */
    private transient IPFactory factory;

    public ODSTrackBuilder(HandsetEvent event, ContactDetails contactDetails, SearchCriteria searchCriteria, String userId, Referrer referrer, ViewOrigin viewOrigin, String sessionUID, String deviceUID) {
        this.contactDetails = contactDetails;
        this.searchCriteria = searchCriteria;
        this.event = event;
        this.userId = userId;
        this.referrer = referrer;
        this.viewOrigin = viewOrigin;
        this.sessionUID = sessionUID;
        this.deviceUID = deviceUID;
        this.factory = new IPFactory();
    }


    /**
     * Optional inputs left null here are not set on the data object: search criteria, dealer,
     * referrer, view origin and IP. contactDetails is dereferenced without a check, so it must not
     * be null.
     */
    public final String createPostData() {
        ODSTrackData odsTrackData = new ODSTrackData();
        odsTrackData.setEvent(event.name());
        if (searchCriteria != null) {
            setChannel(searchCriteria.getChannel(), odsTrackData);
            setLocation(searchCriteria.getLocation(), odsTrackData);
            if (!searchCriteria.getCriteria().isEmpty()) {
                StringBuilder searchParams = new StringBuilder();
                Set<Map.Entry<SearchRefinement, SearchParameter>> entrySet = searchCriteria.getCriteria().entrySet();
                // Builds one path segment pair per refinement, in entry-set order. For example, an
                // entry named make with value ford and one named model with a null value give
                // "/make/ford". If every value is null, an empty string is still set as the search
                // params.
                for (Map.Entry<SearchRefinement, SearchParameter> entry : entrySet) {
                    String value = entry.getValue().getValue();
                    if (value != null) { //strip out the empties
                        searchParams.append("/").append(entry.getKey().getName()).append("/").append(value);
                    }

                }
                odsTrackData.setSearchParams(searchParams.toString());
            }
        }
        odsTrackData.setSite("ANDROID");
        // A logged-in user id wins; with no user id, the device UID is reported in its place.
        odsTrackData.setUserId((userId == null) ? deviceUID : userId);
        String ipAddress = factory.getIpAddress();
        if (ipAddress != null) {
            odsTrackData.setIpAddress(ipAddress);
        }
        odsTrackData.setAdvertid(contactDetails.getAdvertId());
        if (contactDetails.getDealer() != null) {
            odsTrackData.setAdvertiserId(contactDetails.getDealer().getId());
        }
        if (referrer != null) {
            odsTrackData.setReferrer(referrer.getReferrerName());
        }
        if (viewOrigin != null) {
            odsTrackData.setReferredFromType(viewOrigin.toString());
        }
        odsTrackData.setSessionId(sessionUID);
        odsTrackData.setDeviceId(deviceUID);
        odsTrackData.setPageType("ADVERT");
        return odsTrackData.getPostData();
    }


    private void setLocation(SearchLocation searchLocation, ODSTrackData odsTrackData) {
        if (searchLocation != null) {
            odsTrackData.setPostcode(searchLocation.getPostcode());
            odsTrackData.setLatitude(searchLocation.getLatitude());
            odsTrackData.setLongitude(searchLocation.getLongitude());
        }
    }

    private void setChannel(Channel channel, ODSTrackData odsTrackData) {
        if (channel != null) {
            odsTrackData.setChannel(channel.name());
        }
    }

    public void setIPFactory(IPFactory factory) {
        this.factory = factory;
    }

    public static class IPFactory {
        /**
         * Scans interfaces and their addresses in the order the platform enumerates them and
         * returns the first IPv4 address that is not loopback. Returns null when there is none, or
         * when listing interfaces throws SocketException, which is logged.
         */
        public String getIpAddress() {
            // We only include real IPv4 address
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface network = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = network.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                LogFactory.e(e.getMessage(), e);
            }
            return null;
        }
    }

}
