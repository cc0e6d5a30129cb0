/*
 * Names the vehicle channels with their plural and singular labels and the SearchTarget each one
 * searches; ALL has no target. translate and fromNavigationRoute map a label or a route to a
 * constant, and both default to CARS.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

import ie.telsario.android.ui.navigation.NavigationRoute;

import org.apache.commons.lang3.StringUtils;

public enum Channel {
    ALL("all", "all", null),
    CARS("cars", "car", SearchTarget.CARS),
    BIKES("bikes", "bike", SearchTarget.BIKES),
    VANS("vans", "van", SearchTarget.VANS);

    @Expose
    private final String pluralisedName;

    @Expose
    private final String singularName;

    @Expose
    private final SearchTarget searchTarget;

    Channel(final String pluralisedName, final String singularName, final SearchTarget searchTarget) {
        this.pluralisedName = pluralisedName;
        this.singularName = singularName;
        this.searchTarget = searchTarget;
    }

    public SearchTarget getSearchTarget() {
        return searchTarget;
    }

    public String getPluralisedName() {
        return pluralisedName;
    }

    /**
     * Matches only the pluralised label, ignoring case. For example, "Bikes" gives BIKES and "all"
     * gives ALL, while null, "bike" or any other text gives CARS.
     */
    public static Channel translate(final String name) {
        for (final Channel channel : Channel.values()) {
            if (channel.pluralisedName.equalsIgnoreCase(name)) {
                return channel;
            }
        }

        return CARS;
    }

    public String getSingularName() {
        return singularName;
    }

    /**
     * Only the first letter is upper-cased, so "van" gives "Van".
     */
    public String getCapitalisedSingular() {
        return StringUtils.capitalize(singularName);
    }

    /**
     * A null route, or any route other than the two bike and two van routes listed, gives CARS;
     * ALL is never returned here.
     */
    public static Channel fromNavigationRoute(final NavigationRoute navigationRoute) {
        Channel result = CARS;

        if (navigationRoute == null) {
            return result;
        }
        switch (navigationRoute) {
            case SEARCH_BIKES:
            case DEALER_STOCK_BIKES:
                result = BIKES;
                break;
            case DEALER_STOCK_VANS:
            case SEARCH_VANS:
                result = VANS;
                break;

        }

        return result;
    }
}
