/*
 * Van search form: the channel is VANS and the route is SEARCH_VANS, with adapter and events
 * handled by MainSearchFormFragment.
 */
package ie.telsario.android.ui.search;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.ui.navigation.NavigationRoute;

public class VanSearchFormFragment extends MainSearchFormFragment {

	@Override
	protected Channel getChannel() {
		return Channel.VANS;
	}

	@Override
	public NavigationRoute getNavigationRoute() {
		return NavigationRoute.SEARCH_VANS;
	}
}
