/*
 * Checks and formats postcodes. Validation upper-cases the input, removes all whitespace and
 * matches the whole string against one pattern. Formatting removes whitespace, upper-cases the
 * value and puts a single space before the last three characters.
 */
package ie.telsario.android.validation;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public abstract class PostcodeValidator {

    private final static String POSTCODE_REGEX = "^" +
            // Area & District - required
            "([A-PR-UWYZ0-9][A-HK-Y0-9][AEHMNPRTVXY0-9]?[ABEHMNPRVWXY0-9]?[0-9]" +
            // Unit - required
            "[ABD-HJLN-UW-Z]{2}" +
            // -OR- special case: GIR 0AA
            "|GIR0AA)" + "$";

    public static boolean validatePostcode( final String postcode )
    {
        // Null is checked as the empty string, and " sw1a 1aa" becomes "SW1A1AA" before matching.
        return Pattern.compile( POSTCODE_REGEX ).matcher( upperCasePostcode( postcode ).replaceAll( "\\s+", "" ) ).matches();
    }

    private static String upperCasePostcode( String postcode )
    {
        postcode = postcode != null ? StringUtils.upperCase( postcode, Locale.ENGLISH ) : StringUtils.EMPTY;
        return postcode;
    }


    public static String formatPostcode( String postcode )
    {
        if( StringUtils.isNotBlank( postcode ) ) {
            postcode = StringUtils.upperCase( StringUtils.deleteWhitespace( postcode ), Locale.ENGLISH );
            // Values of three characters or fewer get no space. " sw1a1aa " becomes "SW1A1AA", and
            // a space inserted at index 4 gives "SW1A 1AA". Blank input returns the empty string.
            if( postcode.length() > 3 ) {
                final StringBuilder sbPostcode = new StringBuilder( postcode );
                sbPostcode.insert( postcode.length() - 3, " " );
                postcode = sbPostcode.toString();
            }
        } else {
            postcode = StringUtils.EMPTY;
        }
        return postcode;
    }
}
