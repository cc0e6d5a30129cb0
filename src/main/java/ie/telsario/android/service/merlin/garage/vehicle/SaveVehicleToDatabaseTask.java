/*
 * Stores a saved vehicle locally, fetching its thumbnail first. run compares the incoming record
 * with the stored one that has the same advert id, and skips everything when the versions match.
 * Otherwise it downloads a resized image, attaches the bytes if the download worked and saves
 * through the VehicleDAO with the fromCloud flag.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.sss.network.MediumPriorityTask;
import ie.telsario.android.ui.AndroidResources;
import ie.telsario.android.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

public class SaveVehicleToDatabaseTask extends MediumPriorityTask {

    private final SavedVehicle vehicle;
    private final VehicleDAO vehicleDAO;
    private final AutotraderHttpClient httpClient;
    private final AndroidResources resources;
    private final boolean fromCloud;

    public SaveVehicleToDatabaseTask(SavedVehicle vehicle,
                                     boolean fromCloud,
                                     GlobalResourceProvider provider,
                                     AndroidResources resources) {
        // No event or messenger is given, so this task carries no completion event or messenger of
        // its own.
        super(null,null);
        this.vehicle = vehicle;
        this.resources = resources;
        this.vehicleDAO = provider.getTableFactory().getVehicleDAO();
        this.httpClient = provider.getHttpClient();
        this.fromCloud = fromCloud;
    }

    @Override
    public void run() {
        SavedVehicle existingVehicle = vehicleDAO.getVehicleById(vehicle.getAdvertId());

        // Example: a stored version of 5 and an incoming version of 5 return early with no
        // download or save; an incoming version of 6, or no stored row, downloads and saves.
        if (existingVehicle == null || existingVehicle.getVersion() != vehicle.getVersion()) { //download the image if it's not in the database already or it's a new version
            if (vehicle.getImageUrl() != null) {
                int width = resources.getSavedVehicleImageWidth();
                int height = resources.getSavedVehicleImageHeight();
                // Width and height come from the Android resources, so the URL requests an image
                // at the saved-vehicle thumbnail size.
                String thumbnailUrl = ImageUtil.setHeightAndWidthOnImageUrl(vehicle.getImageUrl(), height, width);
                byte[] imageContent = downloadImage(thumbnailUrl);
                if (imageContent != null) {
                    LogFactory.d("Download succeeded");
                    vehicle.setImage(imageContent);
                } else {
                    LogFactory.d("Download failed using placeholder");
                }
            }
            LogFactory.d("Saving vehicle to database");
        } else {
            return;
        }
        vehicleDAO.save(vehicle, fromCloud);
    }

    private byte[] downloadImage(String imageUrl) {
        byte[] imageContent = null;
        InputStream src = null;

        try {
            // Only a 200 reply is read; any other status returns null without reading the body.
            AutotraderHttpResponse response = httpClient.get(imageUrl);

            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                src = response.getInputStream();
                imageContent = IOUtils.toByteArray(src);
            }
        } catch (NullPointerException|IOException|OutOfMemoryError error) {
            LogFactory.e(error.getMessage(), error);
            imageContent = null;
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {

                }
            }
        }

        return imageContent;
    }
}
