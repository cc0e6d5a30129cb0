/*
 * Ties the shared search results screen to cars by returning the car search navigation route and
 * the CARS channel; everything else is inherited from AbstractSearchResultsFragment.
 */
package ie.telsario.android.ui.results.cars;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.results.AbstractSearchResultsFragment;

public class CarSearchResultsFragment extends AbstractSearchResultsFragment {

    @Override
    protected NavigationRoute getNavigationRoute() {
        return NavigationRoute.SEARCH_CARS;
    }

    @Override
    protected Channel getChannel() {
        return Channel.CARS;
    }
}
