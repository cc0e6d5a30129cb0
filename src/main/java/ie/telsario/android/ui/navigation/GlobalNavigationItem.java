/*
 * Wraps one navigation route for display. Title and icon come from the route, and the item carries
 * its own mutable badge count, which starts at 0.
 */
package ie.telsario.android.ui.navigation;

public class GlobalNavigationItem {

    private final NavigationRoute navigationRoute;
    private int badgeCount;

    public GlobalNavigationItem(NavigationRoute navigationRoute) {
        this.navigationRoute = navigationRoute;
    }

    public NavigationRoute getNavigationRoute() {
        return navigationRoute;
    }

    public String getTitle() {
        return navigationRoute.getTitle();
    }

    /**
     * NavItemBinder treats a value of 0 as no icon and leaves the image view unchanged.
     */
    public int getIcon() {
        return navigationRoute.getIcon();
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
