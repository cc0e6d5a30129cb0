/*
 * Holds one map location together with the image URLs of every advert at that location.
 */
package ie.telsario.android.ui.garage.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompareMarkerImpl implements CompareMarker {

    private final String[] latLong;
    private final ArrayList<String> imageUrls;

    public CompareMarkerImpl(final String[] latLong, final ArrayList<String> imageUrls) {

        // The coordinate array is copied here and in getLatLong, so callers cannot change the
        // stored position. The URL list is kept and returned as given, so it is shared.
        this.latLong = Arrays.copyOf(latLong, latLong.length);
        this.imageUrls = imageUrls;
    }

    @Override
    public String[] getLatLong() {

        return Arrays.copyOf(latLong, latLong.length);
    }

    @Override
    public List<String> getImageUrls() {

        return imageUrls;
    }
}
