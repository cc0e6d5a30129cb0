package ie.telsario.android.ui.garage.compare;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a vehicle on a map in the compare screen.
 * 
 */
public interface CompareMarker extends Serializable {

    /**
     * Image urls associated with this marker. This marker may represent multiple ads.
     * @return image urls
     */
    List<String> getImageUrls();

    /**
     * The latitude and longitude.
     * @return latitude and longitude
     */
    String[] getLatLong();

}
