/*
 * Copies the fields of a parsed GsonDealer onto a Dealer that the caller passes in, and works out
 * a distance string from the device location. buildDealer runs one private step per field. Each
 * step reads from gsonDealer and writes through a dealer setter, so the caller sees the results in
 * its own Dealer instance. buildDealerContactDetails runs that same build and then wraps the
 * dealer together with its first telephone.
 */
package ie.telsario.android.service.merlin.parser;

import android.location.Location;

import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.service.merlin.parser.json.gson.GsonDealer;

import java.util.Locale;

/**
 * Builder for a dealer domain entity.
 */
public class DealerBuilder {

    /**
     * Target entity, supplied by the caller and filled in place by the setters below.
     */
    private Dealer dealer;
    private GsonDealer gsonDealer;
    /**
     * Device position used as the origin for the distance string; when null, the distance step
     * returns early and distanceAway is left as it was.
     */
    private Location location;

    public DealerBuilder(Dealer dealer, GsonDealer gsonDealer, Location location) {
        this.dealer = dealer;
        this.gsonDealer = gsonDealer;
        this.location = location;
    }

    /**
     * Returns false without touching anything when dealer or gsonDealer is null; otherwise it runs
     * every step and returns true. Steps whose source is null return early, so those dealer fields
     * keep their existing value. Telephone one must run before telephone two, because the second
     * only fills the telephone slot when the first left it null.
     */
    public boolean buildDealer() {
        if (dealer == null || gsonDealer == null) {
            return false;
        }

        buildName();
        buildAddress1();
        buildAdvertiserLat();
        buildAdvertiserLong();
        buildDealerID();
        buildDistanceFromLocation();
        buildEmail();
        buildMobileWebsiteLink();
        buildAdvertiserPhoneNumberOne();
        buildAdvertiserPhoneNumberTwo();
        buildPostcode();
        buildTown();
        buildCounty();
        buildWebsiteLink();
        buildDealerShowAddressFlag();
        buildSIMI();
        buildPSL();
        buildBusinessId();

        return true;
    }

    /**
     * Calls buildDealer on the held dealer, then reads the telephone after the build, so the
     * advertiser phone is telephone one if it was present, otherwise the formatted telephone two.
     */
    public DealerContactDetails buildDealerContactDetails() {
        DealerContactDetails dealerContactDetails = new DealerContactDetails();

        buildDealer();

        dealerContactDetails.setDealer(dealer);
        dealerContactDetails.setAdvertiserPhone(dealer.getDealerTelephone1());

        return dealerContactDetails;
    }

    private void buildName() {
        dealer.setName(gsonDealer.getName());
    }

    /**
     * Address, coordinates, postcode, town and county all come from the locality; each of these
     * steps returns early when it is null.
     */
    private void buildAddress1() {
        if (gsonDealer.getLocality() == null) {
            return;
        }
        dealer.setAddress1(gsonDealer.getLocality().getAddress());
    }

    private void buildAdvertiserLat() {
        if (gsonDealer.getLocality() == null) {
            return;
        }
        dealer.setLatitude(gsonDealer.getLocality().getLatitude());
    }

    private void buildAdvertiserLong() {
        if (gsonDealer.getLocality() == null) {
            return;
        }
        dealer.setLongitude(gsonDealer.getLocality().getLongitude());
    }

    private void buildDealerID() {
        dealer.setId(gsonDealer.getId());
    }

    /**
     * Re-applies latitude and longitude first, so this check does not depend on call order. A null
     * coordinate, both coordinates equal to zero, or a null device location leaves the distance
     * unset.
     */
    private void buildDistanceFromLocation() {
        buildAdvertiserLat();
        buildAdvertiserLong();
        if (dealer.getLongitude() == null || dealer.getLatitude() == null ||
                dealer.getLatitude() == 0 && dealer.getLongitude() == 0 || this.location == null) {
            return;
        }

        // Create a location object from the advert coordinates.
        // This is so we can query the location object's distance to the
        // device's current location.
        // The 'name' parameter is irrelevant.
        Location advertLocation = new Location("searchresults");
        advertLocation.setLatitude(dealer.getLatitude()); // Advert latitude
        advertLocation.setLongitude(dealer.getLongitude()); // Advert
        // longitude
        // Distance between two locations
        float distance = location.distanceTo(advertLocation) / 1000;

        // Format the string. Only displays 'km' if there are kilometres to display.
        if (distance > 0.0) {
            // Rounds to whole kilometres with a fixed UK locale, so the output does not follow the
            // device locale: 12.4 gives "12 km" and 0.6 gives "1 km".
            final String distanceFormat = "%.0f km";
            String distanceAwayStr = String.format(Locale.UK, distanceFormat, distance);

            // Plurality is tested on the unrounded value, so 12.4 ends as "12 kms" while 0.6 stays
            // "1 km".
            boolean isPlural = distance > 1.0;
            String pluralSuffix = "s";

            if (isPlural) {
                distanceAwayStr += pluralSuffix;
            }

            dealer.setDistanceAway(distanceAwayStr);
        }
    }

    /**
     * A null email object skips this step; otherwise only its address string is copied.
     */
    private void buildEmail() {
        if (gsonDealer.getEmail() == null) {
            return;
        }
        dealer.setEmailAddress(gsonDealer.getEmail().getAddress());
    }

    /**
     * The mobile site link and the website link (buildWebsiteLink) are both filled from the same
     * parsed url.
     */
    private void buildMobileWebsiteLink() {
        dealer.setMobileSiteLink(gsonDealer.getUrl());
    }

    /**
     * Joins prefix, std and number with single spaces and leaves out any null or empty part. For
     * example, "+353", "1" and "2345678" give "+353 1 2345678", and a null prefix with "01" and
     * "555" gives "01 555". A null telephone or a null number leaves the telephone unset.
     */
    private void buildAdvertiserPhoneNumberOne() {
        if (gsonDealer.getTelephone1() == null) {
            return;
        }
        String prefix = gsonDealer.getTelephone1().getPrefix();
        String std = gsonDealer.getTelephone1().getStd();
        String number = gsonDealer.getTelephone1().getNumber();
        // Check should the phone number be added to the pojo
        if (number != null) {
            if (prefix == null)
                prefix = "";
            if (!prefix.isEmpty() && std != null && !std.isEmpty())
                prefix = prefix + " ";
            if (std != null && !std.isEmpty())
                prefix = prefix + std;
            if (!prefix.isEmpty() && !number.isEmpty())
                prefix = prefix + " ";
            if (!number.isEmpty())
                prefix = prefix + number;

            dealer.setDealerTelephone1(prefix);
        }
    }

    /**
     * Formats telephone two the same way, but stores it only in the telephone-one slot and only
     * when that slot is still null, so it acts purely as a fallback.
     */
    private void buildAdvertiserPhoneNumberTwo() {
        if (gsonDealer.getTelephone2() == null) {
            return;
        }
        String prefix = gsonDealer.getTelephone2().getPrefix();
        String std = gsonDealer.getTelephone2().getStd();
        String number = gsonDealer.getTelephone2().getNumber();
        // Check should the phone number be added to the pojo
        if (number != null) {
            if (prefix == null)
                prefix = "";
            if (!prefix.isEmpty() && std != null && !std.isEmpty())
                prefix = prefix + " ";
            if (std != null && !std.isEmpty())
                prefix = prefix + std;
            if (!prefix.isEmpty() && !number.isEmpty())
                prefix = prefix + " ";
            if (!number.isEmpty())
                prefix = prefix + number;
            if (dealer.getDealerTelephone1() == null)
                dealer.setDealerTelephone1(prefix);
        }
    }

    private void buildPostcode() {
        if (gsonDealer.getLocality() == null) {
            return;
        }
        dealer.setPostcode(gsonDealer.getLocality().getPostcode());
    }

    private void buildTown() {
        if (gsonDealer.getLocality() == null) {
            return;
        }
        dealer.setTown(gsonDealer.getLocality().getTown());
    }

    private void buildCounty() {
        if (gsonDealer.getLocality() == null) {
            return;
        }
        dealer.setCounty(gsonDealer.getLocality().getCounty());
    }

    private void buildWebsiteLink() {
        dealer.setWebsiteLink(gsonDealer.getUrl());
    }

    /**
     * Always marks the address as displayable, whatever the parsed data holds.
     */
    private void buildDealerShowAddressFlag() {
        dealer.setAddressDisplayable(true);
    }

    private void buildSIMI() {
        dealer.setSIMI(gsonDealer.getSimi());
    }

    private void buildPSL() {
        dealer.setPSL(gsonDealer.getPsl());
    }

    /**
     * Stores the string form of the business id as the group id; a null business id leaves any
     * existing group id in place.
     */
    private void buildBusinessId() {
        if (gsonDealer.getBusinessId() != null) {
            dealer.setGroupId(gsonDealer.getBusinessId().toString());
        }
    }
}
