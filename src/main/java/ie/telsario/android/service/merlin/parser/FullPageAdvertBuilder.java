/*
 * Fills a FullPageAd from a parsed GsonAdvert, adding full-page fields on top of what the
 * SearchResultBuilder base class builds from the same inputs. The constructor passes the advert,
 * channel and location to the base class. It also keeps typed references to the FullPageAd and the
 * GsonAdvert, so the steps here can use their specific setters and getters. buildSearchResult runs
 * the base build first, then steps that read the advert's dealer, stock item and media references.
 */
package ie.telsario.android.service.merlin.parser;

import android.location.Location;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.merlin.parser.json.gson.GsonAdvert;
import ie.telsario.android.service.merlin.parser.json.gson.GsonMediaReference;

public class FullPageAdvertBuilder extends SearchResultBuilder {

    /**
     * The same object handed to super, held here with its concrete type so that FullPageAd-only
     * setters can be called.
     */
    private FullPageAd searchResult;
    private GsonAdvert gsonAdvert;

    public FullPageAdvertBuilder(FullPageAd searchResult, GsonAdvert gsonAdvert, Channel channel, Location location) {
        super(searchResult, gsonAdvert, channel, location);
        this.gsonAdvert = gsonAdvert;
        this.searchResult = searchResult;
    }

    /**
     * The base class result is kept and returned, but the extra steps run whether it is true or
     * false. Phone one must run before phone two, because the second picks its slot from what the
     * first wrote.
     */
    @Override
    public boolean buildSearchResult() {
        boolean shouldBuild = super.buildSearchResult();
        buildImages();
        buildAdvertiserEmail();
        buildAdvertiserPhoneNumberOne();
        buildAdvertiserPhoneNumberTwo();
        buildDealerShowAddressFlag();
        buildAdvertiserBusinessId();
        buildVehicleBodyType();
        buildVehicleColour();
        buildVehicleMake();
        buildVehicleModel();
        buildVehicleDerivative();
        buildVehicleNumberOfDoors();
        buildWebsiteLink();
        buildDealerName();
        buildAdvertUrl();
        buildAdvertNumericId();
        buildYouTubeId();
        return shouldBuild;
    }

    private void buildAdvertiserEmail() {

        // A null email object leaves the advertiser email unset.
        if (gsonAdvert.getDealer().getEmail() != null)
            searchResult.setAdvertiserEmail(gsonAdvert.getDealer().getEmail().getAddress());
    }

    /**
     * Joins prefix, std and number with single spaces and skips any null or empty part; for
     * example, a null prefix, "021" and "4567890" give "021 4567890". A null telephone or a null
     * number leaves phone one unset.
     */
    private void buildAdvertiserPhoneNumberOne() {


        if (gsonAdvert.getDealer().getTelephone1() == null) {
            return;
        }
        String prefix = gsonAdvert.getDealer().getTelephone1().getPrefix();
        String std = gsonAdvert.getDealer().getTelephone1().getStd();
        String number = gsonAdvert.getDealer().getTelephone1().getNumber();


        // Check should the phone number be added to the pojo
        if (number != null) {
            if (prefix == null)
                prefix = "";
            if (!prefix.isEmpty() && std != null && !std.isEmpty())
                prefix = prefix +" ";
            if (std != null && !std.isEmpty())
                prefix = prefix + std;
            if (!prefix.isEmpty() && !number.isEmpty())
                prefix = prefix +" ";
            if (!number.isEmpty())
                prefix = prefix + number;

            searchResult.setAdvertiserPhoneNumber1(prefix);
        }
    }

    private void buildAdvertiserPhoneNumberTwo() {
        if (gsonAdvert.getDealer().getTelephone2() == null) {
            return;
        }
        String prefix = gsonAdvert.getDealer().getTelephone2().getPrefix();
        String std = gsonAdvert.getDealer().getTelephone2().getStd();
        String number = gsonAdvert.getDealer().getTelephone2().getNumber();

        // Check should the phone number be added to the pojo
        if (number != null) {
            if (prefix == null)
                prefix = "";
            if (!prefix.isEmpty() && std != null && !std.isEmpty())
                prefix = prefix +" ";
            if (std != null && !std.isEmpty())
                prefix = prefix + std;
            if (!prefix.isEmpty() && !number.isEmpty())
                prefix = prefix +" ";
            if (!number.isEmpty())
                prefix = prefix + number;

            // Telephone two takes phone one when that is still null and phone two otherwise, so a
            // dealer with only telephone two still gets a first number.
            if (searchResult.getAdvertiserPhoneNumber1() == null)
                searchResult.setAdvertiserPhoneNumber1(prefix);
            else
                searchResult.setAdvertiserPhoneNumber2(prefix);
        }
    }

    private void buildDealerShowAddressFlag() {
        // True only when the seller type is non-null and equals "Trade" ignoring case, for example
        // "TRADE"; any other value, or null, gives false.
        searchResult.setDealerShowAddressFlag(gsonAdvert.getSellerType() != null && gsonAdvert.getSellerType().equalsIgnoreCase("Trade"));
    }

    private void buildAdvertiserBusinessId() {
        searchResult.setAdvertiserBusinessId(gsonAdvert.getBusinessId());
    }

    private void buildVehicleBodyType() {
        searchResult.setBodyType(gsonAdvert.getStockItem().getBodyType());
    }

    private void buildVehicleColour() {
        searchResult.setVehicleColour(gsonAdvert.getStockItem().getColour());
    }

    private void buildVehicleDerivative() {
        searchResult.setDerivative(gsonAdvert.getStockItem().getDerivative());
    }

    private void buildVehicleMake() {
        searchResult.setMake(gsonAdvert.getStockItem().getMake());
    }

    private void buildVehicleModel() {
        searchResult.setModel(gsonAdvert.getStockItem().getModel());
    }

    private void buildVehicleNumberOfDoors() {
        searchResult.setVehicleDoors(gsonAdvert.getStockItem().getNumberOfDoors());
    }

    /**
     * The website link comes from the dealer's url, while buildAdvertUrl takes the advert's own
     * url.
     */
    private void buildWebsiteLink() {
        searchResult.setWebsiteLink(gsonAdvert.getDealer().getUrl());
    }

    /**
     * Adds the URI of each media reference in list order; a null or empty list adds nothing.
     */
    private void buildImages() {
        if (gsonAdvert.getMediaReferences() != null && !gsonAdvert.getMediaReferences().isEmpty())
            for (GsonMediaReference mediaRef : gsonAdvert.getMediaReferences())
                searchResult.addImage(mediaRef.getUri());
    }

    private void buildDealerName() {
        searchResult.setDealerName(gsonAdvert.getDealer().getName());
    }

    private void buildAdvertUrl() {
        searchResult.setAdvertUrl(gsonAdvert.getUrl());
    }

    /**
     * Stores the string form of the stock item's numeric id; when the id is null, the setter is
     * not called.
     */
    private void buildAdvertNumericId() {
        if (gsonAdvert.getStockItem().getNumericId() != null) {
            searchResult.setAdvertNumericId(gsonAdvert.getStockItem().getNumericId().toString());
        }
    }

    private void buildYouTubeId(){
        searchResult.setYouTubeVideoId(gsonAdvert.getYouTubeVideoId());
    }
}
