package ie.telsario.android.domain.garage;

import java.io.Serializable;

/**
 * VehicleImage is the image of a vehicle that will be used within the Garage.
 */
public class VehicleImage implements Serializable {

    private String localPath;

    /**
     * The path may be "" when the ad had no images.
     */
    public VehicleImage(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
