/*
 * Car search form that fixes the route to SEARCH_CARS and the channel sent with saved-search
 * events to CARS.
 */
package ie.telsario.android.ui.search;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.ui.navigation.NavigationRoute;

public class CarSearchFormFragment extends MainSearchFormFragment {

	@Override
	public NavigationRoute getNavigationRoute() {
		return NavigationRoute.SEARCH_CARS;
	}
	
    @Override
    protected Channel getChannel() {
        return Channel.CARS;
    }

}
