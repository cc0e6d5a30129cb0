package ie.telsario.android.seo;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;

import org.apache.commons.lang3.StringUtils;

/**
 * A utility class that provides methods to create {@link ie.telsario.android.domain.search.SearchCriteria} objects with
 * predefined parameters to satisfy specific requirements for SEO purposes.
 */
public abstract class SeoSearchHelper {

    /**
     * Creates and returns a SearchCriteria object for the expired advert page.
     *
     * @param application the application instance
     * @return a {@link ie.telsario.android.domain.search.SearchCriteria} object to
     * be used with performing a search
     */
    public static SearchCriteria getExpiredAdSearchCriteria(TelsarioSearchApplication application) {
        // With no make or model, the criteria carry only the user's location, the SEO flag and the
        // minimum price of 500.
        return getSeoSearchCriteria(application, null, null);
    }

    /**
     * Creates and returns a SearchCriteria object.
     *
     * @param application the application instance
     * @param make        the make of car to search for
     * @param model       the model of car to search for
     * @return a {@link ie.telsario.android.domain.search.SearchCriteria} object to
     * be used with performing a search
     */
    public static SearchCriteria getSeoSearchCriteria(TelsarioSearchApplication application, String make, String model) {
        // getUserLocation may still return null or a saved location without a location or
        // postcode, so both are checked again here; either case falls back to an empty
        // SearchLocation.
        SearchLocation location = getUserLocation(application);
        SearchCriteria seoSearchCriteria;
        if (location != null && location.hasLocationOrPostcode()) {
            seoSearchCriteria = new SearchCriteria(location);
        } else {
            seoSearchCriteria = new SearchCriteria(new SearchLocation());
        }

        seoSearchCriteria.setSeoSearch(true);

        // Search for a minimum price of 500
        seoSearchCriteria.addRefinement(SearchRefinement.MIN_PRICE, new SimpleSearchParameter(500));

        // Note: we have to decode the parameters incase they have any _ in them
        if (StringUtils.isNotBlank(make)) {
            // Add the make
            seoSearchCriteria
                    .addRefinement(SearchRefinement.MAKE, new SimpleSearchParameter(getDecodedParameter(make)));
        }

        // Blank or null values add no refinement, so a model can be set without a make.
        if (StringUtils.isNotBlank(model)) {
            // Add the model
            seoSearchCriteria
                    .addRefinement(SearchRefinement.MODEL, new SimpleSearchParameter(getDecodedParameter(model)));
        }

        return seoSearchCriteria;
    }

    /**
     * Sort out the user's search location. This method will either resolve the
     * specific location from the current search (which will be set if the user performed
     * a search prior to getting this document) or it will use their saved location (if it
     * exists).
     *
     * @param application The application instance
     * @return a user location object or null
     */
    private static SearchLocation getUserLocation(TelsarioSearchApplication application) {
        // The current search location wins; the saved preference is only read when it is null or
        // has neither location nor postcode. The result may still be null.
        SearchLocation location = application.getSearchManager().getCurrentLocation();
        if (location == null || !location.hasLocationOrPostcode()) {
            // Location has not been set or it is blank - lets try using the saved location
            location = application.getApplicationPreferences().getUsersLocation();
        }

        return location;
    }

    /**
     * Removes any instances of replacement characters ('_') from the input
     *
     * @param parameter the parameter (typically a string segment from a URI)
     * @return the parameter with all instances of '_' replaced with ' '
     */
    private static String getDecodedParameter(String parameter) {
        // Every underscore becomes a space, e.g. "a_b_c" becomes "a b c"; a null parameter yields
        // null.
        return StringUtils.replace(parameter, "_", " ");
    }
}
