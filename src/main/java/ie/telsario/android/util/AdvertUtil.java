package ie.telsario.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.util.formatters.NumberFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * Text and storage helpers for adverts.
 */
public abstract class AdvertUtil {

    private static final Gson GSON = new Gson();

    /**
     * The advert as JSON, as kept with a saved vehicle. fromJson reads it back.
     */
    public static String toJson(FullPageAd fullPageAd) {
        return GSON.toJson(fullPageAd);
    }

    /**
     * The advert stored by toJson, or null when the JSON is null, blank or cannot be read.
     */
    public static FullPageAd fromJson(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, FullPageAd.class);
        } catch (JsonParseException e) {
            LogFactory.e("Unable to read saved advert", e);
            return null;
        }
    }

    /**
     * The price with the price extra appended after a space, e.g. "€12,500" and "+ VAT" give
     * "€12,500 + VAT". A blank extra leaves the price alone; a null price counts as empty.
     */
    public static String getFormattedPrice(String price, String vehiclePriceExtra) {
        final String formattedPrice = StringUtils.defaultString(price);
        if (StringUtils.isBlank(vehiclePriceExtra)) {
            return formattedPrice;
        }
        return StringUtils.isEmpty(formattedPrice) ? vehiclePriceExtra : formattedPrice + " " + vehiclePriceExtra;
    }

    /**
     * Same text as getFormattedPrice.
     */
    public static String getAppendedPrice(String price, String vehiclePriceExtra) {
        return getFormattedPrice(price, vehiclePriceExtra);
    }

    /**
     * A plain whole number such as "1500" becomes "1,500 miles". Text that is already formatted,
     * like "12 kms", is returned unchanged.
     */
    public static String getFormattedMileage(String mileage) {
        if (StringUtils.isNumeric(mileage)) {
            try {
                return NumberFormatter.formatNumberWithCommaSeparator(Integer.parseInt(mileage)) + " miles";
            } catch (NumberFormatException e) {
                // too large for an int: leave unchanged
            }
        }
        return mileage;
    }

    /**
     * The number with thousands separators, e.g. 12345 gives "12,345".
     */
    public static String formatNumber(int number) {
        return NumberFormatter.formatNumberWithCommaSeparator(number);
    }

    /**
     * The text with an "s" added unless the count is exactly 1, e.g. "saved Vehicle Check" and 2
     * give "saved Vehicle Checks".
     */
    public static String pluralizeString(String text, int count) {
        return count == 1 ? text : text + "s";
    }

    /**
     * A link that can be opened as given: one without a scheme, like "www.dealer.ie", gets
     * "http://" in front. A null or blank link is returned unchanged.
     */
    public static String getWebsiteLink(String link) {
        if (StringUtils.isBlank(link)) {
            return link;
        }
        final String trimmed = link.trim();
        if (trimmed.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }
}
