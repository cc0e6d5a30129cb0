/*
 * Bike search form that fixes the route to SEARCH_BIKES, the channel sent with saved-search events
 * to BIKES, and its own tracking tag, otherwise behaving as MainSearchFormFragment.
 */
package ie.telsario.android.ui.search;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.tracking.link.LinkTrackData;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.navigation.NavigationRoute;

public class BikeSearchFormFragment extends MainSearchFormFragment {

	@Override
	public NavigationRoute getNavigationRoute() {
		return NavigationRoute.SEARCH_BIKES;
	}

    @Override
    protected Channel getChannel() {
        return Channel.BIKES;
    }

    @Override
	protected LinkTrackData getTrackData() {
		return LinkTracker.runSearch("bikes:search:known:form", false);
	}

}
