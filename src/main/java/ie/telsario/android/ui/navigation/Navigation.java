/*
 * Builds the side-navigation menu once in the constructor and serves it per channel as a read-only
 * list. Only CARS gets a list. Its three title rows, MY_TELSARIO_TITLE, MORE_TITLE and
 * INFORMATION_TITLE, each open a section and are followed by that section's entries in display
 * order.
 */
package ie.telsario.android.ui.navigation;

import ie.telsario.android.domain.search.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Navigation {

    private Map<Channel, List<GlobalNavigationItem>> globalNavMap = new HashMap<>();

    public Navigation() {
        List<GlobalNavigationItem> carsNav = new ArrayList<>();
        carsNav.add(new GlobalNavigationItem(NavigationRoute.MY_TELSARIO_TITLE));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.VALUATION));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.SAVED_CAR_SEARCHES));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.MANAGE_MY_AD));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.MORE_TITLE));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.ASK_TELSARIO));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.NEW_CARS));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.EXPERT_REVIEWS));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.MOTORING_ADVICE));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.MOTORING_NEWS));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.USED_CAR_GUIDES));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.INFORMATION_TITLE));
        carsNav.add(new GlobalNavigationItem(NavigationRoute.PRIVACY_POLICY));
        // The list is wrapped as unmodifiable so callers cannot add or remove rows, while the
        // items inside stay mutable, for example their badge counts.
        globalNavMap.put(Channel.CARS, Collections.unmodifiableList(carsNav));
    }

    public List<GlobalNavigationItem> getNavigationItems(Channel channel) {
        // Returns null for any channel other than CARS.
        return globalNavMap.get(channel);
    }

    GlobalNavigationItem getNavigationItem(Channel channel, NavigationRoute navRoute) {
        // Scans in display order and returns the first item whose route matches by identity, or
        // null; for a channel with no list, iterating the null result throws NullPointerException.
        for (GlobalNavigationItem entry : getNavigationItems(channel)) {
            if (entry.getNavigationRoute() == navRoute) {
                return entry;
            }
        }
        return null;
    }
}
