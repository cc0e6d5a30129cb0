/*
 * Builds a Google Maps directions URL from a search location to a dealer. The public method joins
 * a start point and a destination point from two helpers. Each helper prefers a
 * "latitude,longitude" pair and falls back to the postcode with whitespace removed.
 */
package ie.telsario.android.util.location;

import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.SearchLocation;

import org.apache.commons.lang3.StringUtils;

public class DirectionsHelper {

    public String getDirectionsToDealerUrl( final SearchLocation searchLocation,
                                            final Dealer selectedDealer )
    {
        final String googleMapsUrlPrefix = "http://maps.google.com/maps?";
        final String dealerParam = "&daddr=";
        final StringBuilder builder = new StringBuilder( googleMapsUrlPrefix );
        builder.append( "saddr=" ).append( getStartingPointFromSearchLocation( searchLocation ) );
        builder.append( dealerParam ).append( getDestinationPointFromDealer(selectedDealer) );
        return builder.toString();
    }

    private String getStartingPointFromSearchLocation( final SearchLocation searchLocation) {
        if( searchLocation != null ) {
            // Coordinates win only when both are non-blank, so "51.5" and "-0.12" give
            // "51.5,-0.12". A null location, or one with no coordinates and no postcode mode,
            // gives an empty start, as in "saddr=&daddr=...".
            if( StringUtils.isNotBlank(searchLocation.getLongitude()) && StringUtils.isNotBlank( searchLocation.getLatitude()) ) {
                return searchLocation.getLatitude() + "," + searchLocation.getLongitude();
            } else if( searchLocation.usingPostcode() ) {
                return StringUtils.deleteWhitespace( searchLocation.getPostcode() );
            }
        }
        return StringUtils.EMPTY;
    }

    private String getDestinationPointFromDealer( final Dealer selectedDealer ) {
        // Here coordinates need only be non-null, not non-blank, and the dealer itself must not be
        // null.
        return ( selectedDealer.getLongitude() != null && selectedDealer.getLatitude() != null ) ? selectedDealer.getLatitude()
                + "," + selectedDealer.getLongitude() : StringUtils.deleteWhitespace( selectedDealer.getPostcode() );
    }

}
