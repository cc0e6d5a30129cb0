/*
 * Lists view origins with their tracking strings and maps four result events to an origin,
 * defaulting to SEARCH.
 */
package ie.telsario.android.service.tracking;

import ie.telsario.android.domain.SystemEvent;

import java.util.HashMap;
import java.util.Map;

public enum ViewOrigin {

    SEARCH("search"),
    FPA("fpa"),
    TFD("tfd"),
    GARAGE("garage"),
    NEAR_ME("near me"),
    NEAR_ME_MAP("near me map"),
    DSV_MAP("dsv map"),

    FL("fl"),
    DSV("dsv");

    private final String trackingName;

    ViewOrigin(String name) {
        this.trackingName = name;
    }

    public String getTrackingName() {
        return trackingName;
    }

    /**
     * Enum constants are created before this static map and block run, so every value put into the
     * map is non-null.
     */
    private static final Map<SystemEvent, ViewOrigin> views = new HashMap<>();

    static {
        views.put(SystemEvent.SEARCH_RESULTS_RETRIEVED, SEARCH);
        views.put(SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED, TFD);
        views.put(SystemEvent.DEALERS_RETRIEVED, NEAR_ME);
        views.put(SystemEvent.SAVED_VEHICLES_RETRIEVED, GARAGE);
    }

    /**
     * Unmapped events fall back to SEARCH: LAUNCH_DIALER gives SEARCH, while DEALERS_RETRIEVED
     * gives NEAR_ME, whose tracking name is "near me".
     */
    public static ViewOrigin getViewOriginForEvent(SystemEvent event) {
        ViewOrigin origin = SEARCH;
        if (views.containsKey(event)) {
            origin = views.get(event);
        }
        return origin;
    }
}
