/*
 * Receives each non-null payload produced by a matching EventTrack.
 */
package ie.telsario.android.service.tracking;

public interface TrackerDelegate<T> {

    void track(T trackingItem);

}
