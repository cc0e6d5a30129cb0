/*
 * Static helpers that group digits with commas, turn a rating held in hundredths into a
 * one-decimal string, and parse integers, falling back to zero for non-numeric input.
 */
package ie.telsario.android.util.formatters;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class NumberFormatter {
    private static DecimalFormat format = new DecimalFormat("#,###,###");

    public static String formatNumberWithCommaSeparator(int number) {
        return format.format(number);
    }

    public static String formatReviewRating(final int rating) {
        // The extra digit is truncated, not rounded: 456 becomes 4.56 and then 4.5, and 400
        // becomes 4.0.
        return new BigDecimal(rating).divide(new BigDecimal(100)).setScale(1, RoundingMode.DOWN)
                .toString();
    }

    public static int parseInt(String number) {
        number = NumberUtils.isNumber(number) ? number : "0";
        return NumberUtils.toInt(number);
    }
}
