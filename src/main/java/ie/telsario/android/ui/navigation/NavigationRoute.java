package ie.telsario.android.ui.navigation;

import ie.telsario.android.domain.search.Channel;

/**
 * The app's screens as places in its navigation: the search routes per channel, dealer stock, the
 * garage and the More menu entries. Title routes are section headers of the More menu.
 */
public enum NavigationRoute {
    SEARCH_TITLE("Search", null, "", true, false),
    SEARCH_CARS("Cars", "Search Cars", "car", false, true),
    SEARCH_BIKES("Bikes", "Search Bikes", "bike", false, true),
    SEARCH_VANS("Vans", "Search Vans", "van", false, true),
    DEALERS("Dealers", "Dealers Near Me", "dealer", false, true),
    DEALER_STOCK_CARS("Dealer Cars", "Dealer Stock", "car", false, false),
    DEALER_STOCK_BIKES("Dealer Bikes", "Dealer Stock", "bike", false, false),
    DEALER_STOCK_VANS("Dealer Vans", "Dealer Stock", "van", false, false),
    MY_TELSARIO_TITLE("My Telsario", null, "", true, false),
    SAVED_CARS("Saved Cars", "Saved Cars", "car", false, false),
    SAVED_BIKES("Saved Bikes", "Saved Bikes", "bike", false, false),
    SAVED_VANS("Saved Vans", "Saved Vans", "van", false, false),
    SAVED_CAR_SEARCHES("Saved Searches", "Saved Searches", "car", false, false),
    SAVED_BIKE_SEARCHES("Saved Bike Searches", "Saved Searches", "bike", false, false),
    SAVED_VAN_SEARCHES("Saved Van Searches", "Saved Searches", "van", false, false),
    MANAGE_ALERTS("Manage Alerts", "Manage Alerts", "", false, false),
    MANAGE_MY_AD("Manage My Ad", "Manage My Ad", "", false, false),
    SELL_MY_CAR("Sell My Car", "Sell", "", false, false),
    VALUATION("Valuations", "Valuations", "", false, false),
    VPC("Vehicle Check", "Vehicle Check", "", false, false),
    MORE_TITLE("More", null, "", true, false),
    ASK_TELSARIO("Ask Telsario", "Ask Telsario", "", false, false),
    NEW_CARS("New Cars", "New Cars", "", false, false),
    EXPERT_REVIEWS("Expert Reviews", "Expert Reviews", "", false, false),
    MOTORING_ADVICE("Motoring Advice", "Motoring Advice", "", false, false),
    MOTORING_NEWS("Motoring News", "Motoring News", "", false, false),
    USED_CAR_GUIDES("Used Car Guides", "Used Car Guides", "", false, false),
    INFORMATION_TITLE("Information", null, "", true, false),
    PRIVACY_POLICY("Privacy Policy", "Privacy Policy", "", false, false),
    LICENSES("Licences", "Licences", "", false, false);

    private final String title;
    private final String actionBarTitle;
    private final String singularName;
    private final boolean isTitle;
    private final boolean hasSearchForm;

    NavigationRoute(String title, String actionBarTitle, String singularName, boolean isTitle, boolean hasSearchForm) {
        this.title = title;
        this.actionBarTitle = actionBarTitle;
        this.singularName = singularName;
        this.isTitle = isTitle;
        this.hasSearchForm = hasSearchForm;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null for the section headers, which are never shown as a screen.
     */
    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public String getSingularName() {
        return singularName;
    }

    /**
     * No route has an icon of its own, so the More menu shows none.
     */
    public int getIcon() {
        return 0;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public boolean hasSearchForm() {
        return hasSearchForm;
    }

    /**
     * The search route of a channel; ALL and null give the cars search.
     */
    public static NavigationRoute fromChannel(Channel channel) {
        if (channel == Channel.BIKES) {
            return SEARCH_BIKES;
        }
        if (channel == Channel.VANS) {
            return SEARCH_VANS;
        }
        return SEARCH_CARS;
    }

    /**
     * The search route of a channel, or its dealer stock route when notDealerStock is false.
     */
    public static NavigationRoute getNavigationRoute(Channel channel, boolean notDealerStock) {
        NavigationRoute searchRoute = fromChannel(channel);
        if (notDealerStock) {
            return searchRoute;
        }
        return searchRoute == SEARCH_BIKES ? DEALER_STOCK_BIKES
                : searchRoute == SEARCH_VANS ? DEALER_STOCK_VANS : DEALER_STOCK_CARS;
    }

    /**
     * The route stored under its name (AppPreferences saves toString()), or null for an unknown name.
     */
    public static NavigationRoute getFromName(String name) {
        for (NavigationRoute route : values()) {
            if (route.name().equals(name)) {
                return route;
            }
        }
        return null;
    }
}
