/*
 * Base for tracks whose TrackingItem payload is routed as TEALIUM_SNOWPLOW.
 */
package ie.telsario.android.service.tracking;

public abstract class TealiumEventTrack implements EventTrack<TrackingItem> {

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.TEALIUM_SNOWPLOW;
    }

}
