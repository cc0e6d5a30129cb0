package ie.telsario.android.domain.search;

import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static ie.telsario.android.ui.navigation.NavigationRoute.DEALERS;
import static ie.telsario.android.ui.navigation.NavigationRoute.DEALER_STOCK_BIKES;
import static ie.telsario.android.ui.navigation.NavigationRoute.DEALER_STOCK_CARS;
import static ie.telsario.android.ui.navigation.NavigationRoute.DEALER_STOCK_VANS;
import static ie.telsario.android.ui.navigation.NavigationRoute.SEARCH_BIKES;
import static ie.telsario.android.ui.navigation.NavigationRoute.SEARCH_CARS;
import static ie.telsario.android.ui.navigation.NavigationRoute.SEARCH_VANS;

/**
 * Maps each restriction level to the set of navigation routes on which a refinement with that
 * restriction may appear. Each constant fills its own set once from the constructor's varargs, and
 * isSuitableForNavigationRoute is a plain membership check.
 */
public enum SearchRefinementRestriction {

    NONE(SEARCH_CARS, SEARCH_BIKES, SEARCH_VANS, DEALERS, DEALER_STOCK_CARS, DEALER_STOCK_BIKES, DEALER_STOCK_VANS),
    CARS_ONLY(SEARCH_CARS, DEALER_STOCK_CARS),
    BIKES_ONLY(SEARCH_BIKES, DEALER_STOCK_BIKES),
    VANS_ONLY(SEARCH_VANS, DEALER_STOCK_VANS),
    CARS_AND_VANS_ONLY(SEARCH_CARS, DEALER_STOCK_CARS, SEARCH_VANS, DEALER_STOCK_VANS),
    CARS_AND_BIKES_ONLY(SEARCH_CARS, DEALER_STOCK_CARS, SEARCH_BIKES, DEALER_STOCK_BIKES),
    DEALERS_ONLY(NavigationRoute.DEALERS),
    DEALER_STOCK_ONLY(DEALER_STOCK_CARS, DEALER_STOCK_BIKES, DEALER_STOCK_VANS);

    /**
     * One set per constant, filled only during construction.
     */
    private Set<NavigationRoute> suitableRoutes = new HashSet<>();

    SearchRefinementRestriction(NavigationRoute... suitableForRoutes) {

        this.suitableRoutes.addAll(Arrays.asList(suitableForRoutes));
    }

    /**
     * E.g. CARS_ONLY accepts SEARCH_CARS and DEALER_STOCK_CARS but rejects SEARCH_VANS, and NONE
     * accepts all seven listed routes; a null route is never in the set, so it returns false.
     */
    public boolean isSuitableForNavigationRoute(NavigationRoute navigationRoute) {

        return suitableRoutes.contains(navigationRoute);
    }
}
