/*
 * Maps an advert category name to a search channel: translateToChannel matches the name
 * case-insensitively against the constant names and falls back to Channel.CARS when none match,
 * including for null.
 */
package ie.telsario.android.domain.search;

public enum AdvertCategory {
    CARS(Channel.CARS),
    BIKE(Channel.BIKES),
    COMM(Channel.VANS);

    private final Channel channel;

    AdvertCategory(final Channel channel) {
        this.channel = channel;
    }

    public static Channel translateToChannel(final String name) {
        Channel result = Channel.CARS;
        for (AdvertCategory advertCategory : AdvertCategory.values()) {
            if (advertCategory.name().equalsIgnoreCase(name)) {
                result =  advertCategory.channel;
                break;
            }
        }
        return result;
    }
}
