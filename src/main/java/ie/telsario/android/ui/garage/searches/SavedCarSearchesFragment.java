/*
 * Specialises the saved-searches screen for cars by returning the car channel and the
 * saved-car-searches route from the base fragment's overridden methods.
 */
package ie.telsario.android.ui.garage.searches;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.ui.navigation.NavigationRoute;

public class SavedCarSearchesFragment extends SavedSearchesFragment {
	@Override
	protected NavigationRoute getNavigationRoute() {
		return NavigationRoute.SAVED_CAR_SEARCHES;
	}

	@Override
	protected Channel getChannel() {
		return Channel.CARS;
	}
}
