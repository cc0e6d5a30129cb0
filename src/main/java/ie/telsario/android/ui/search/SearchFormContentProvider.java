/*
 * Holds fixed, ordered lists of search refinements for each search route, built once in a static
 * initializer. Each list is wrapped unmodifiable. getFormOptionsInOrder maps a route to its list,
 * and getDealersNearMeOptions exposes the dealer list directly. The dealer-stock lists are derived
 * by copying the public search lists, dropping DISTANCE for bikes and vans.
 */
package ie.telsario.android.ui.search;

import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SearchFormContentProvider {

    /**
     * Each list is shared by all callers and cannot be changed through the returned reference.
     */
    private static final List<SearchRefinement> carOptions;
    private static final List<SearchRefinement> bikeOptions;
    private static final List<SearchRefinement> vanOptions;

    private static final List<SearchRefinement> carDealerStockOptions;
    private static final List<SearchRefinement> bikeDealerStockOptions;
    private static final List<SearchRefinement> vanDealerStockOptions;

    private static final List<SearchRefinement> dealersNearMeOptions;

    static {

        // Car Search Form
        List<SearchRefinement> refinements = new ArrayList<>();
        // List order is the order getFormOptionsInOrder returns; the car form has 18 entries.
        refinements.add(SearchRefinement.MAKE);
        refinements.add(SearchRefinement.MODEL);
        refinements.add(SearchRefinement.MIN_YEAR);
        refinements.add(SearchRefinement.MAX_YEAR);
        refinements.add(SearchRefinement.MIN_PRICE);
        refinements.add(SearchRefinement.MAX_PRICE);
        refinements.add(SearchRefinement.COUNTY);
        refinements.add(SearchRefinement.BODY_TYPE);
        refinements.add(SearchRefinement.FUEL_TYPE);
        refinements.add(SearchRefinement.MIN_ENGINE_SIZE_CARS);
        refinements.add(SearchRefinement.MAX_ENGINE_SIZE_CARS);
        refinements.add(SearchRefinement.MIN_MILEAGE);
        refinements.add(SearchRefinement.MAX_MILEAGE);
        refinements.add(SearchRefinement.TRANSMISSION);
        refinements.add(SearchRefinement.COLOUR);
        refinements.add(SearchRefinement.NUM_DOORS);
        refinements.add(SearchRefinement.SELLER_TYPE);
        refinements.add(SearchRefinement.KEYWORDS);
        carOptions = Collections.unmodifiableList(refinements);

        // Bike Search Form
        refinements = new ArrayList<>();
        // The bike form has 12 entries and is the only one starting with POSTCODE.
        refinements.add(SearchRefinement.POSTCODE);
        refinements.add(SearchRefinement.DISTANCE);
        refinements.add(SearchRefinement.MAKE);
        refinements.add(SearchRefinement.MODEL);
        refinements.add(SearchRefinement.BODY_TYPE);
        refinements.add(SearchRefinement.MIN_PRICE);
        refinements.add(SearchRefinement.MAX_PRICE);
        refinements.add(SearchRefinement.COLOUR);
        refinements.add(SearchRefinement.MIN_MILEAGE);
        refinements.add(SearchRefinement.MAX_MILEAGE);
        refinements.add(SearchRefinement.SELLER_TYPE);
        refinements.add(SearchRefinement.KEYWORDS);
        bikeOptions = Collections.unmodifiableList(refinements);

        // Vans Search Form
        refinements = new ArrayList<>();
        // The van form has 10 entries and only an upper mileage bound.
        refinements.add(SearchRefinement.DISTANCE);
        refinements.add(SearchRefinement.MAKE);
        refinements.add(SearchRefinement.MODEL);
        refinements.add(SearchRefinement.BODY_TYPE);
        refinements.add(SearchRefinement.MAX_MILEAGE);
        refinements.add(SearchRefinement.FUEL_TYPE);
        refinements.add(SearchRefinement.TRANSMISSION);
        refinements.add(SearchRefinement.COLOUR);
        refinements.add(SearchRefinement.SELLER_TYPE);
        refinements.add(SearchRefinement.KEYWORDS);
        vanOptions = Collections.unmodifiableList(refinements);

        // Dealer/Car Search Form
        refinements = new ArrayList<>();
        // A separate copy with the same 18 entries, so car dealer stock keeps DISTANCE-free car
        // options unchanged.
        refinements.addAll(carOptions);
        carDealerStockOptions = Collections.unmodifiableList(refinements);

        // Dealer/Bike Search Form
        refinements = new ArrayList<>();
        refinements.addAll(bikeOptions);
        // Removes the single DISTANCE entry, leaving 11 bike options with POSTCODE still present.
        refinements.remove(SearchRefinement.DISTANCE);
        bikeDealerStockOptions = Collections.unmodifiableList(refinements);

        // Dealer/Vans Search Form
        refinements = new ArrayList<>();
        refinements.addAll(vanOptions);
        // Leaves 9 van options.
        refinements.remove(SearchRefinement.DISTANCE);
        vanDealerStockOptions = Collections.unmodifiableList(refinements);

        // Dealer Search Form
        refinements = new ArrayList<>();
        // The dealer search list has 4 entries.
        refinements.add(SearchRefinement.DISTANCE);
        refinements.add(SearchRefinement.FRANCHISE);
        refinements.add(SearchRefinement.COUNTY);
        refinements.add(SearchRefinement.DEALER_NAME);
        dealersNearMeOptions = Collections.unmodifiableList(refinements);
    }

    /**
     * Returns null both for a null route and for any route not listed, such as VPC.
     */
    public static List<SearchRefinement> getFormOptionsInOrder(NavigationRoute navigationRoute) {
        if (navigationRoute == null) {
            return null;
        }
        switch (navigationRoute) {
            case SEARCH_CARS:
                return carOptions;
            case DEALER_STOCK_CARS:
                return carDealerStockOptions;
            case SEARCH_BIKES:
                return bikeOptions;
            case DEALER_STOCK_BIKES:
                return bikeDealerStockOptions;
            case SEARCH_VANS:
                return vanOptions;
            case DEALER_STOCK_VANS:
                return vanDealerStockOptions;
            case DEALERS:
                return dealersNearMeOptions;
            default:
                return null;
        }
    }

    /**
     * Same list that the DEALERS route returns.
     */
    public static List<SearchRefinement> getDealersNearMeOptions() {
        return dealersNearMeOptions;
    }
}
