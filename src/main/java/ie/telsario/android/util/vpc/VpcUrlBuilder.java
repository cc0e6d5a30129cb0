/*
 * Builds relative request paths for vehicle checks: the basic check, the approved check with
 * optional customer details, and the page listing what a check contains.
 */
package ie.telsario.android.util.vpc;

import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.UserDetails;

import android.net.Uri;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class VpcUrlBuilder {

    public static String getBasicCheckUrl( final String registration )
    {
        final StringBuilder basicCheckUrlBuilder = new StringBuilder();
        // The registration has all whitespace removed and is upper-cased in the English locale, so
        // " ab12 cde " becomes "AB12CDE".
        basicCheckUrlBuilder.append( "vehiclecheck/basiccheck/" ).append( cleanReg( registration ) );
        return basicCheckUrlBuilder.toString();
    }

    public static String getApprovedCheckUrl( final ApproveCheckRequest approveCheckRequest )
    {
        final UserDetails userDetails = approveCheckRequest.getUserDetails();
        final StringBuilder fullCheckUrlBuilder = new StringBuilder();
        // Here the registration is used as given, without the cleaning that the basic check
        // applies.
        fullCheckUrlBuilder.append( "vehiclecheck/approvedcheck/" ).append( approveCheckRequest.getReg() );

        if( userDetails != null ) {
            final String name = userDetails.getFullName();
            // Both parameters are added whenever user details exist, and each value is
            // percent-encoded, so the name "A B" gives "?customerName=A%20B".
            fullCheckUrlBuilder.append( "?customerName=" ).append( Uri.encode( name ) );
            final String tel = userDetails.getPhoneNumber();
            fullCheckUrlBuilder.append( "&customerTelephone=" ).append( Uri.encode( tel ) );
        }

        return fullCheckUrlBuilder.toString();
    }

    private static String cleanReg( final String registration ) {
        return StringUtils.upperCase( StringUtils.deleteWhitespace( registration ), Locale.ENGLISH );
    }

    public static String getCheckListUrl() {
        return "vehiclecheck/whatsinthecheck";
    }
}
