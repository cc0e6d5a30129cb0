/*
 * Holds one advert as read from JSON: identity and dates as raw strings, seller and dealer
 * details, price, flags, description, media references and a nested stock item. Most members just
 * return a field; getDaysOld is the one computed value, parsing updatedDate through stringToDate
 * and turning the elapsed whole days into a sentence for display. Any field absent from the input
 * stays null, so callers must null-check each getter, including the Boolean flags.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GsonAdvert {

    private String id;

    private String channel;

    private String url;

    /**
     * createdDate and updatedDate are kept as text, and only updatedDate is parsed here, in
     * getDaysOld, so its text must match the pattern used there.
     */
    private String createdDate;
    private String updatedDate;
    private String businessId;

    private String sellerType;

    private GsonDealer dealer;

    private String ieYearWithHalfYear;

    private GsonValueWithUnit price;

    private Boolean privatePSL;
    private Boolean priceOnAsking;
    private Boolean simi;
    private Boolean isPSL;
    private Boolean isMESSO;

    private String brandedPSL;

    private String descriptionText;

    private List<GsonMediaReference> mediaReferences;

    private GsonStockItem stockItem;

    private String youTubeVideoId;
    private String threeSixtySpinId;

    public Boolean getPrivatePSL() {
        return this.privatePSL;
    }

    public Boolean getSimi() {
        return this.simi;
    }

    public Boolean getPSL() {
        return this.isPSL;
    }

    public Boolean getMesso() {
        return this.isMESSO;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getBrandedPSL() {
        return brandedPSL;
    }

    public List<GsonMediaReference> getMediaReferences() {
        return mediaReferences;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getSellerType() {
        return sellerType;
    }

    public String getUrl() {
        return this.url;
    }

    public String getId() {
        return id;
    }

    public GsonDealer getDealer() {
        return dealer;
    }

    public Boolean getPriceOnAsking() {
        return priceOnAsking;
    }

    public GsonValueWithUnit getPrice() {
        return price;
    }

    public GsonStockItem getStockItem() {
        return stockItem;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getIeYearWithHalfYear() {
        return ieYearWithHalfYear;
    }

    public String getCreatedDate() {
        return this.createdDate;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns null for null input, and also when the text does not parse from its start, because
     * the ParsePosition overload of SimpleDateFormat.parse returns null instead of throwing
     * ParseException; trailing text after a valid date is ignored. A new formatter is made on each
     * call, so no formatter state is shared between calls.
     */
    private Date stringToDate(String dateString, String format) {

        if (dateString == null) {
            return null;
        }

        ParsePosition pos = new ParsePosition(0);
        // Locale.ENGLISH makes month names and the AM/PM marker parse in English whatever the
        // device locale is, while the time zone stays the device default.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return simpleDateFormat.parse(dateString, pos);
    }

    /**
     * Returns null when updatedDate is missing or does not parse. The count is elapsed
     * milliseconds divided by 86,400,000 and truncated toward zero, so it counts full 24-hour
     * periods, not calendar days: 23 hours ago gives 0 and "updated today", 47 hours gives 1 and
     * "1 day ago", 72 hours gives 3 and "3 days ago". A timestamp in the future gives a negative
     * count and also reads as today.
     */
    public String getDaysOld(){

        if(this.updatedDate == null){
            return null;
        }

        // The pattern expects an abbreviated month name, a two-digit day, a comma, a four-digit
        // year, then a 12-hour time with seconds and an AM/PM marker.
        Date updatedDate = stringToDate(this.updatedDate, "MMM dd, yyyy h:mm:ss a");
        if(updatedDate == null){
            return null;
        }
        Date today = new Date();

        // The calendars only carry the two instants; getTimeInMillis returns the same epoch
        // milliseconds the Dates hold, so the difference does not depend on the calendar locale.
        Calendar advertUpdatedCal = Calendar.getInstance(Locale.ENGLISH);
        Calendar todayCal = Calendar.getInstance(Locale.ENGLISH);

        todayCal.setTime(today);
        advertUpdatedCal.setTime(updatedDate);

        int daysOld = (int)((todayCal.getTimeInMillis() - advertUpdatedCal.getTimeInMillis()) / (1000*60*60*24));

        if(daysOld < 1){
            return "This ad was updated today";
        }else{
            // daysOld is exactly 1 in this branch, so the singular wording is used.
            if(daysOld < 2){
                return String.format(Locale.ENGLISH,"This ad was last updated %d day ago", daysOld);
            }else{
                return String.format(Locale.ENGLISH,"This ad was last updated %d days ago", daysOld);
            }
        }
    }

    public String getYouTubeVideoId() {
        return this.youTubeVideoId;
    }

    public String getThreeSixtySpinId() {
        return this.threeSixtySpinId;
    }
}
