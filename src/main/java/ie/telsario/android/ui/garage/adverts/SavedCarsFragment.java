/*
 * Gives the shared saved adverts fragment its car settings: the saved-car sort options, the CARS
 * channel that filters the adverts shown, and the SAVED_CARS navigation route.
 */
package ie.telsario.android.ui.garage.adverts;

import ie.telsario.android.domain.garage.GarageVehicleSortOption;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.ui.navigation.NavigationRoute;

/**
 * Display a fragment that will render saved cars.
 */
public class SavedCarsFragment extends AbstractSavedAdvertsFragment {

    @Override
    protected GarageVehicleSortOption[] getSortOptions() {
        return GarageVehicleSortOption.getSavedCarSortOptions();
    }

    @Override
    protected Channel getChannel() {
        return Channel.CARS;
    }

    @Override
    protected NavigationRoute getNavigationRoute() {
        return NavigationRoute.SAVED_CARS;
    }
}
