/*
 * Lists the listing types a search can target, each with a display name and a query parameter
 * value. from resolves a query value back to a target, and getChannel maps a target to a Channel.
 */
package ie.telsario.android.domain.search;

/**
 * The different search targets, each with its query param name and channel.
 */
public enum SearchTarget {

    BIKES("AT Used Bike", "usedbikes"),
    CARS("AT Used Car", "usedcars"),
    VANS("AT Used Van", "usedvans");

    private final String name;
    private final String queryParamName;

    SearchTarget(String name, String queryParamName) {
        this.name = name;
        this.queryParamName = queryParamName;
    }

    /**
     * Linear scan over the three targets, so "usedvans" gives VANS; an unknown or null value
     * returns null.
     */
    public static SearchTarget from(String queryParam) {
        for (SearchTarget target : SearchTarget.values()) {
            if (target.queryParamName.equals(queryParam)) {
                return target;
            }
        }
        return null;
    }

    public Channel getChannel() {

        // CARS is the starting value, so any target without its own case, VANS included, yields
        // CARS.
        Channel channel = Channel.CARS;

        switch (this) {
            case BIKES:
                channel = Channel.BIKES;
                break;
            case CARS:
                channel = Channel.CARS;
                break;
            default:
                break;
        }

        return channel;
    }

    /**
     * @return the name for this object.
     */
    @Override
    public String toString() {
        return name;
    }
}
