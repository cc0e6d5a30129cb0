/*
 * Fills a caller-supplied SearchResult with display-ready text and values taken from one parsed
 * GsonAdvert, plus the channel and an optional reference location used for the distance text. The
 * constructor only stores the four references. buildSearchResult first checks that the advert has
 * a stock item and a dealer. It then calls a fixed sequence of private builders, each reading the
 * advert and writing one or a few fields of the shared SearchResult. Several builders read values
 * that earlier builders already wrote into the result, so the call order in buildSearchResult
 * matters.
 */
package ie.telsario.android.service.merlin.parser;

import android.location.Location;

import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.merlin.parser.json.gson.GsonAdvert;
import ie.telsario.android.service.merlin.parser.json.gson.GsonMediaReference;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Parse Advert objects to SearchResult objects
public class SearchResultBuilder {

    /**
     * Written in place through this reference, so the caller's own object receives every field the
     * builders set.
     */
    private SearchResult searchResult;
    private GsonAdvert gsonAdvert;
    /**
     * Reference point for the distance text; when it is null, no distance is set.
     */
    private Location location;
    private  Channel channel;

    /**
     * Stores references only; no validation happens until buildSearchResult runs.
     */
    public SearchResultBuilder(SearchResult searchResult, GsonAdvert gsonAdvert, Channel channel,  Location location) {
        this.searchResult = searchResult;
        this.gsonAdvert = gsonAdvert;
        this.channel = channel;
        this.location = location;
    }

    /**
     * Returns false with the result untouched when either object is null or the advert lacks a
     * stock item or dealer. These checks let every later builder dereference the stock item and
     * dealer without further null guards. Returns true after all builders have run and the channel
     * is stored.
     */
    public boolean buildSearchResult() {
        // We can't continue without a payload
        if (searchResult == null || gsonAdvert == null) {
            return false;
        }

        // Reject adverts no stockitem or dealer object.
        if (gsonAdvert.getStockItem() == null) {
            return false;
        }
        if (gsonAdvert.getDealer() == null) {
            return false;
        }

        // Builders overwrite fields rather than merge into them, so helpers that run more than
        // once, such as the year and fuel type builders, simply rewrite the same value.
        buildAdvertID();
        buildVehicleTitle();

        buildAdvertDescription();
        buildDaysOld();
        buildAdvertImageCount();

        buildImages();
        buildPremiumAdvert();
        buildMessoAdvert();
        buildVehiclePriceFormatted();

        buildIsSIMI();
        buildAdvertTradeFlag();
        buildBulletPoints();

        // Runs before buildVehicleEngineCc. When a fuel type is present, it sets the raw capacity
        // value plus fuel type, which buildVehicleEngineCc then replaces with the formatted size
        // when the capacity is above zero, so the order of these two calls decides which text is
        // kept.
        buildVehicleEngine();
        buildVehicleEngineCc();
        buildVehicleFuelType();

        buildMOTExpires();
        buildAdvertNumericId();
        buildPreviousOwners();
        buildVehicleTransmission();

        buildDealerId();
        buildAdvertiserLocation();
        buildDistanceFromLocation();
        buildDealerName();
        buildYouTubeId();
        buildThreeSixtyId();

        // The channel is the last value written, so it is never set when the method returns false.
        searchResult.setChannel(channel);
        return true;
    }

    /**
     * Joins the stock item's features with ", " and puts them on a line above the advert's own
     * text. Example: features "Alloys" and "Sat Nav" with text "One owner" give "Alloys, Sat
     * Nav\nOne owner". With no features the advert text is kept as it is, which may be null.
     */
    private void buildAdvertDescription() {
        String description = gsonAdvert.getDescriptionText();
        String featuresDescription = "";
        for (String feature : gsonAdvert.getStockItem().getFeatures()) {
            if (featuresDescription.length() == 0) {
                featuresDescription = feature;
            } else {
                featuresDescription += ", " + feature;
            }
        }
        if (featuresDescription.length() > 0) {
            if (description != null && description.length() > 0) {
                description = featuresDescription + "\n" + description;
            } else {
                description = featuresDescription;
            }
        }
        searchResult.setAdvertDescription(description);
    }

    /**
     * Rebuilds the year and both mileage strings itself instead of relying on earlier steps, then
     * joins whichever are non-empty with bullet markers. Example: no year and 10000 miles give "•
     * 10,000 miles / 16,093 kms". With neither value the result is an empty string, not null.
     */
    private void buildBulletPoints() {
        buildVehicleYearOfManufacture();
        buildFormattedVehicleMileage();

        buildFormattedVehicleMileageKms();

        String bulletPoints = "";

        if (searchResult.getYear() != null && !searchResult.getYear().isEmpty()) {
            bulletPoints = "• " + searchResult.getYear();
        }
        if (searchResult.getMileage() != null && !searchResult.getMileage().isEmpty()) {
            if (!bulletPoints.isEmpty()) {
                bulletPoints += " ";
            }
            bulletPoints += "• " + searchResult.getMileage();
        }
        searchResult.setBulletpoints(bulletPoints);

    }

    private void buildAdvertID() {
        searchResult.setAdvertId(gsonAdvert.getId());
    }


    /**
     * A count of zero covers both a missing list and an empty one.
     */
    private void buildAdvertImageCount() {
        if (gsonAdvert.getMediaReferences() != null && gsonAdvert.getMediaReferences().size() > 0) {
            searchResult.setImageCount(gsonAdvert.getMediaReferences().size());
        } else {
            searchResult.setImageCount(0);
        }
    }

    /**
     * Tests the latitude against the region box by pairing it with a fixed longitude that lies
     * inside the box, so only the latitude decides the outcome. Outside the box both coordinates
     * are zeroed, which buildDistanceFromLocation reads as having no usable position. A missing
     * locality or latitude leaves both fields untouched.
     */
    private void buildAdvertiserLat() {
        if (gsonAdvert.getDealer().getLocality() == null) {
            return;
        }
        if (gsonAdvert.getDealer().getLocality().getLatitude() == null) {
            return;
        }
        double lat = (double) gsonAdvert.getDealer().getLocality().getLatitude();

        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(-8.0d);

        if (locationIsInRegion(location)) {
            searchResult.setAdvertLatitude(lat);
        } else {
            searchResult.setAdvertLatitude(0d);
            searchResult.setAdvertLongitude(0d);
        }
    }

    /**
     * Mirror of buildAdvertiserLat for longitude, pairing it with a fixed latitude inside the box.
     * It runs second, so an out-of-range longitude also clears a latitude that was just accepted.
     */
    private void buildAdvertiserLong() {
        if (gsonAdvert.getDealer().getLocality() == null) {
            return;
        }
        if (gsonAdvert.getDealer().getLocality().getLongitude() == null) {
            return;
        }
        double lng = (double) gsonAdvert.getDealer().getLocality().getLongitude();

        Location location = new Location("");
        location.setLatitude(53.353125d);
        location.setLongitude(lng);

        if (locationIsInRegion(location)) {
            searchResult.setAdvertLongitude(lng);
        } else {
            searchResult.setAdvertLatitude(0d);
            searchResult.setAdvertLongitude(0d);
        }
    }

    /**
     * Normalises the capacity to cc when the unit text contains "Litre". It then shows sizes above
     * 1000cc in litres to one decimal and others in whole cc, followed by the fuel type if there
     * is one. Example: 1.6 Litre becomes 1600, then "1.6L Petrol"; 999 in cc gives "999cc". A zero
     * or negative capacity leaves whatever buildVehicleEngine set. Digit grouping follows the
     * device default locale.
     */
    private void buildVehicleEngineCc() {
        if (gsonAdvert.getStockItem().getEngineCapacity() != null && gsonAdvert.getStockItem().getEngineCapacity().getValue() != null) {
            double engineSize = gsonAdvert.getStockItem().getEngineCapacity().getValue();

            if (gsonAdvert.getStockItem().getEngineCapacity().getUnit() != null && gsonAdvert.getStockItem().getEngineCapacity().getUnit().contains("Litre")) {
                engineSize *= 1000d;
            }
            if (engineSize > 0) {
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                if (engineSize > 1000){
                    numberFormat.setMaximumFractionDigits(1);
                    searchResult.setEngineSize(numberFormat.format((engineSize / 1000)) + "L");
                } else {
                    numberFormat.setMaximumFractionDigits(0);
                    searchResult.setEngineSize(numberFormat.format(engineSize) + "cc");
                }

                buildVehicleFuelType();
                if ((searchResult.getFuelType() != null) && !searchResult.getFuelType().isEmpty()) {
                    searchResult.setEngineSize(searchResult.getEngineSize() + " " + searchResult.getFuelType());
                }
            }
        }
    }

    /**
     * Writes nothing unless the fuel type is non-empty. Without a fuel type the engine size is set
     * only if buildVehicleEngineCc later finds a positive capacity.
     */
    private void buildVehicleEngine() {
        if (gsonAdvert.getStockItem().getEngineCapacity() != null && gsonAdvert.getStockItem().getEngineCapacity().getValue() != null) {
            buildVehicleFuelType();
            if ((searchResult.getFuelType() != null) && !searchResult.getFuelType().isEmpty()) {
                if (gsonAdvert.getStockItem().getEngineCapacity() != null) {
                    searchResult.setEngineSize(gsonAdvert.getStockItem().getEngineCapacity().getValue() + " " +  searchResult.getFuelType());
                } else {
                    searchResult.setEngineSize(searchResult.getFuelType());
                }
            }
        }
    }

    /**
     * Copies the stock item's fuel type unchanged; the engine builders call this first so they can
     * read the value back from the result.
     */
    private void buildVehicleFuelType() {
        searchResult.setFuelType(gsonAdvert.getStockItem().getFuelType());
    }

    /**
     * Converts between the two units at 1.609344 kilometres per mile and shows both, rounded to
     * whole numbers. Example: 10000 with unit "Mile" gives 16093.44 km and "10,000 miles / 16,093
     * kms". Any other unit is taken as kilometres, so 16093.44 km reports back as 10,000 miles. A
     * zero or negative value stores null, and a missing mileage or value returns early without
     * touching the field.
     */
    private void buildFormattedVehicleMileage() {
        String s = null;

        if (gsonAdvert.getStockItem().getMileage() == null) {
            return;
        }
        if (gsonAdvert.getStockItem().getMileage().getValue() == null) {
            return;
        }

        double mileageValue = gsonAdvert.getStockItem().getMileage().getValue();
        String mileageUnit = gsonAdvert.getStockItem().getMileage().getUnit();

        // Got all the mileage properties we need - work out the other one
        double mileageMiles = 0d;
        double mileageKms = 0d;

        if (mileageUnit.equalsIgnoreCase("Mile")) {
            mileageMiles = mileageValue;

            mileageKms = mileageMiles * 1.609344d;
        } else {
            mileageKms = mileageValue;

            mileageMiles = mileageKms / 1.609344d;
        }

        if (mileageMiles > 0 && mileageKms > 0) {
            s = formatMileage(mileageMiles, "M") + " / "  + formatMileage(mileageKms, "K");
        } else {
            if (mileageKms >0 ) {
                s = formatMileage(mileageKms, "K");
            }
        }
        searchResult.setMileage(s);
    }

    /**
     * Kilometre-only counterpart of buildFormattedVehicleMileage, stored in a separate field.
     * Example: 5000 miles becomes 8046.72 and is shown as "8,047 kms".
     */
    private void buildFormattedVehicleMileageKms() {
        String s = null;
        double mileageKms = 0d;
        if (gsonAdvert.getStockItem().getMileage() == null) {
            return;
        }
        if (gsonAdvert.getStockItem().getMileage().getValue() == null) {
            return;
        }

        double mileageValue = gsonAdvert.getStockItem().getMileage().getValue();
        String mileageUnit = gsonAdvert.getStockItem().getMileage().getUnit();

        // Convert to kilometres if the mileage is given in miles
        if (mileageUnit.equalsIgnoreCase("Mile")) {
            mileageKms = mileageValue * 1.609344d;
        } else {
            mileageKms = mileageValue;
        }

        if (mileageKms >0 ) {
            s = formatMileage(mileageKms, "K");
        }

        searchResult.setMileageKms(s);
    }

    /**
     * Shows prices as whole currency amounts. The en-GB locale is used when the unit is "GBP" in
     * any letter case, and en-IE otherwise, including when the unit is missing. Example: 14999.5
     * in GBP shows as "£15,000" because the fraction is rounded away. A missing price, or a value
     * of zero or below, gives "POA".
     */
    private void buildVehiclePriceFormatted() {
        double v = 0d;
        String s = null;
        String priceUnit = null;

        if (gsonAdvert.getPrice() != null) {
            v = gsonAdvert.getPrice().getValue();
            priceUnit = gsonAdvert.getPrice().getUnit();
        }

        Locale locale = new Locale("en", "IE");
        if (priceUnit != null) {
            if (priceUnit.equalsIgnoreCase("GBP")) {
                locale = new Locale("en", "GB");
            }
        }

        if (v > 0) {
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
            numberFormat.setMaximumFractionDigits(0);
            s = numberFormat.format(v);
        } else{
            // No price? Put "POA" instead.
            s = "POA";
        }
        searchResult.setPrice(s);
    }

    // Build the vehicle title to display
    private void buildVehicleTitle() {
        // The year step runs here as well because the title needs it, and buildBulletPoints only
        // runs later.
        buildVehicleYearOfManufacture();
        String yearOfManufacture = searchResult.getYear();
        String make = gsonAdvert.getStockItem().getMake();
        String model = gsonAdvert.getStockItem().getModel();
        String derivative = gsonAdvert.getStockItem().getDerivative();

        // Joins year, make, model and derivative with single spaces, skipping null parts and an
        // empty derivative. Example: no year, make "Ford", model "Focus" and derivative "Zetec"
        // give "Ford Focus Zetec".
        String title = "";
        if (yearOfManufacture != null) {
            title += yearOfManufacture;
        }
        if (make != null) {
            if (title.isEmpty()) {
                title += make;

            } else {
                title += " " + make;
            }
        }

        if (model != null) {
            if (title.isEmpty()) {
                title += model;
            } else {
                title += " " + model;
            }
        }

        if (derivative != null && !derivative.isEmpty()) {
            if (title.isEmpty()) {
                title += derivative;
            } else {
                title += " " + derivative;
            }
        }
        searchResult.setVehicleTitle(title);

        // Stored separately even when null, so later readers see the raw parts as well as the
        // joined title.
        searchResult.setMake(make);
        searchResult.setModel(model);
        searchResult.setDerivative(derivative);
    }

    private void buildVehicleTransmission() {
        searchResult.setTransmission(gsonAdvert.getStockItem().getTransmissionType());
    }


    // Put the year of manufacture from the json payload into the advert object.
    // Falls back to the stock item's manufacture year when no half-year value is present.
    private void buildVehicleYearOfManufacture() {
        // The half-year value wins whenever it is non-empty. If both values are absent the year is
        // set to null, which the title and bullet builders skip.
        String s = gsonAdvert.getIeYearWithHalfYear();

        if (s == null || s.isEmpty()) {
            if (gsonAdvert.getStockItem().getManufactureYear() != null) {
                s = gsonAdvert.getStockItem().getManufactureYear().toString();
            }
        }

        searchResult.setYear(s);
    }

    /**
     * A missing seller type returns without writing, so the result keeps the trade value it
     * already had. Any seller type other than "Trade" sets the flag to false.
     */
    private void buildAdvertTradeFlag() {
        if (gsonAdvert.getSellerType() == null) {
            return;
        }
        boolean isTrade = gsonAdvert.getSellerType().equalsIgnoreCase("Trade");
        searchResult.setTrade(isTrade);
    }

    private void buildIsSIMI() {
        searchResult.setSimi(gsonAdvert.getSimi());
    }

    /**
     * The dealer's presence was checked in buildSearchResult, so this and buildDealerName read it
     * directly.
     */
    private void buildDealerId() {
        searchResult.setDealerId(gsonAdvert.getDealer().getId());
    }

    private void buildDealerName() {
        searchResult.setDealerName(gsonAdvert.getDealer().getName());
    }

    /**
     * Each URI is passed to addMessoImages in list order, and the first is also stored as the
     * master image. A missing or empty list leaves both unset.
     */
    private void buildImages() {

        if (gsonAdvert.getMediaReferences() == null || gsonAdvert.getMediaReferences().isEmpty()) {
            return;
        }

        // The first image also becomes the master image
        Boolean isFirst = true;
        for (GsonMediaReference gmr : gsonAdvert.getMediaReferences()) {
            searchResult.addMessoImages(gmr.getUri());

            if (isFirst) {
                searchResult.setMasterBigImage(gmr.getUri());
                isFirst = false;
            }
        }
    }

    /**
     * The placeholder text is set before each stage so that an early return or a failed parse
     * leaves an explanatory message instead of an empty value. Whole days are counted by integer
     * division of the millisecond difference. Example: 47 hours is 1 day and gives "This ad was
     * last updated 1 day ago". Anything under 24 hours, including a time in the future, gives the
     * "today" text.
     */
    private void buildDaysOld() {
        String dateStr = gsonAdvert.getUpdatedDate();

        searchResult.setDaysOld("Last update date not available.");
        if (dateStr == null) {
            return;
        }


        // Parses a month abbreviation, day, year and 12-hour time with an AM/PM marker. US English
        // names are used so that parsing does not depend on the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.US);
        try {
            searchResult.setDaysOld("Last update date format incorrect");
            Date updatedDate = sdf.parse(dateStr);

            Date todaysDate = new Date();
            long diff = todaysDate.getTime() - updatedDate.getTime();
            long days = diff / 1000 / 60 / 60 / 24;

            String s = String.format(Locale.ENGLISH, "This ad was last updated %d", days);
            if (days < 1) {
                s = "This ad was updated today";
            } else {
                if (days == 1) {
                    s += " day ago";
                } else {
                    s += " days ago";
                }
            }

            searchResult.setDaysOld(s);

        } catch (Exception ex) {
        }
    }

    /**
     * The result is true when either of the two advert flags is true.
     */
    private void buildPremiumAdvert() {
        searchResult.setPremiumAdvert(gsonAdvert.getPSL() || gsonAdvert.getPrivatePSL());
    }

    private void buildMessoAdvert() {
        searchResult.setMessoAdvert(gsonAdvert.getMesso());
    }

    /**
     * Distance is computed only after both coordinate builders have run. It is skipped when both
     * stored coordinates are zero or when no reference location was given. distanceTo returns
     * metres, so 12345 m becomes 12.345 and the text "12 kms". A distance of exactly zero sets
     * nothing.
     */
    private void buildDistanceFromLocation() {
        buildAdvertiserLat();
        buildAdvertiserLong();

        // Don't process invalid adverts
        if (searchResult.getAdvertLatitude() != 0d || searchResult.getAdvertLongitude() != 0d) {
            if (location != null) {
                Location advertLocation = new Location("searchresults");
                advertLocation.setLatitude(searchResult.getAdvertLatitude());
                advertLocation.setLongitude(searchResult.getAdvertLongitude());

                float distance = location.distanceTo(advertLocation) / 1000;
                if (distance > 0) {
                    String s = String.format(Locale.UK, "%.0f km", distance);
                    if (distance > 1) {
                        s += "s";
                    }
                    searchResult.setDistanceFromPostcode(s);
                }
            }
        }
    }

    /**
     * Accepts only a six-character year-month string and appends "01" so it parses as the first
     * day of that month. It is stored as a month abbreviation and year in the device default
     * locale. Null, any other length or a parse failure leaves the MOT field unchanged.
     */
    private void buildMOTExpires() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
        String motYearMonth = gsonAdvert.getStockItem().getMotYearMonth();

        try {
            if (motYearMonth != null) {
                if (motYearMonth.length() == 6) {
                    Date d = inputFormat.parse(motYearMonth + "01");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM yyyy");
                    searchResult.setMotExpires(outputFormat.format(d));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Null means unknown and leaves the owner count unwritten rather than storing zero.
     */
    private void buildPreviousOwners() {
        if (gsonAdvert.getStockItem().getNumberOfPreviousOwners() == null) {
            return;
        }

        int previousOwners = gsonAdvert.getStockItem().getNumberOfPreviousOwners();
        searchResult.setPreviousOwners(previousOwners);
    }

    /**
     * Only the county is copied here; the coordinates come from the latitude and longitude
     * builders.
     */
    private void buildAdvertiserLocation() {
        if (gsonAdvert.getDealer().getLocality() == null) {
            return;
        }

        searchResult.setAdvertiserCounty(gsonAdvert.getDealer().getLocality().getCounty());
    }

    // Checks that the location lies within the fixed latitude/longitude bounding box
    private boolean locationIsInRegion(Location location) {
        // Bounds are inclusive, so a value equal to either limit passes. Latitude must lie between
        // 51.28662 and 55.41963, and longitude between -10.807005 and -5.192995.
        if (location.getLatitude() > 55.41963d || location.getLatitude() < 51.28662d) {
            return false;
        }
        if (location.getLongitude() < -10.807005d || location.getLongitude() > -5.192995d) {
            return false;
        }

        return true;
    }

    /**
     * Rounds to a whole number in the device default locale and appends the unit word, singular
     * only for values below 2. "M" selects miles and "K" kilometres, and any other non-empty unit
     * returns the bare number. A value of zero or less, or an empty unit, returns null.
     */
    private String formatMileage(double mileageAsDouble, String mileageUnit) {
        String s = null;

        if (mileageAsDouble > 0 && !mileageUnit.isEmpty()) {

            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(0);

            s = numberFormat.format(mileageAsDouble);

            if (mileageUnit.equalsIgnoreCase("M")) {
                if (mileageAsDouble >= 2) {
                    s += " miles";
                } else {
                    s += " mile";
                }

            } else if (mileageUnit.equalsIgnoreCase("K")) {
                if (mileageAsDouble >= 2) {
                    s += " kms";
                } else {
                    s += " km";
                }
            }
        }

        return s;
    }

    /**
     * Stored as text; a null numeric id leaves the field unwritten.
     */
    private void buildAdvertNumericId() {
        if (gsonAdvert.getStockItem().getNumericId() != null) {
            searchResult.setAdvertNumericId(gsonAdvert.getStockItem().getNumericId().toString());
        }
    }

    /**
     * Copies the video id as given, null included, and buildThreeSixtyId does the same for the
     * spin id.
     */
    private void buildYouTubeId() {

        searchResult.setYouTubeVideoId(gsonAdvert.getYouTubeVideoId());
    }

    private void buildThreeSixtyId() {

        searchResult.setThreeSixtySpinId(gsonAdvert.getThreeSixtySpinId());
    }
}
