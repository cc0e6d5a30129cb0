/*
 * Dealer stock search form fixed to the DEALER_STOCK_CARS route.
 */
package ie.telsario.android.ui.search;

import ie.telsario.android.ui.navigation.NavigationRoute;

public class DealerCarsSearchFormFragment extends AbstractDealerSearchFormFragment {

	@Override
	public NavigationRoute getNavigationRoute() {
		return NavigationRoute.DEALER_STOCK_CARS;
	}
}
