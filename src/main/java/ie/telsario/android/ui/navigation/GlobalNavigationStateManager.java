/*
 * Holds the selected channel and route, defaulting to CARS and SEARCH_CARS, and is Serializable so
 * that the fragment can keep it in its saved state.
 */
package ie.telsario.android.ui.navigation;

import ie.telsario.android.domain.search.Channel;

import java.io.Serializable;

public class GlobalNavigationStateManager implements Serializable {

    private Channel selectedTopNav = Channel.CARS;
    private NavigationRoute selectedSubNav = NavigationRoute.SEARCH_CARS;

    public Channel getSelectedTopNav() {
        return selectedTopNav;
    }

    public void setSelectedTopNav(Channel selectedTopNav) {
        this.selectedTopNav = selectedTopNav;
        // Changing the channel resets the route to NavigationRoute.fromChannel, so any other
        // sub-nav must be set after this call.
        setSelectedSubNav(NavigationRoute.fromChannel(selectedTopNav));
    }

    public NavigationRoute getSelectedSubNav() {
        return selectedSubNav;
    }

    public void setSelectedSubNav(NavigationRoute selectedSubNav) {
        this.selectedSubNav = selectedSubNav;
    }
}
