/*
 * Wraps a platform network info object that may be null, and reports its type and subtype, or 0
 * for both when nothing is wrapped.
 */
package ie.telsario.android.domain.adapters;

public class NetworkInfo implements TraderNetworkInfo {

    /**
     * May be null; each getter checks it before delegating.
     */
    private final android.net.NetworkInfo info;

    public NetworkInfo(android.net.NetworkInfo info) {
        this.info = info;
    }

    @Override
    public int getType() {
        return info != null ? info.getType() : 0;
    }

    @Override
    public int getSubtype() {
        return info != null ? info.getSubtype() : 0;
    }
}
