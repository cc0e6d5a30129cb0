/*
 * Stores a vehicle in the local database as a medium-priority task, first fetching its image at
 * the app's saved-vehicle size. run looks up any stored copy by advert id and writes only when
 * there is none or its version differs. downloadImage supplies the image bytes; if it returns
 * null, the vehicle keeps whatever image it already had and is saved anyway. Both the event and
 * the messenger passed to the superclass are null, so this task reports no result through
 * sendMessage.
 */
package ie.telsario.android.service.sss.garage.vehicle;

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
  private final boolean fromCloud;

  public SaveVehicleToDatabaseTask(final SavedVehicle vehicle, final boolean fromCloud
      , final GlobalResourceProvider globalResourceProvider
      , final AndroidResources androidResources) {
    // A null messenger makes PriorityTask.sendMessage do nothing, so nothing is told when the save
    // finishes.
    super(null, null);

    this.vehicle = vehicle;
    this.resources = androidResources;
    this.vehicleDAO = globalResourceProvider.getTableFactory().getVehicleDAO();
    this.httpClient = globalResourceProvider.getHttpClient();
    this.fromCloud = fromCloud;
  }

  @Override
  public void run() {
    // A stored copy with the same version counts as current, and run then neither downloads nor
    // writes.
    SavedVehicle savedVehicle = vehicleDAO.getVehicleById(vehicle.getAdvertId());

    // Save or replace
    if (savedVehicle == null || savedVehicle.getVersion() != vehicle.getVersion()) {
      // Download and save the image
      final String imageUrl = vehicle.getImageUrl();
      if (imageUrl != null) {
        int maxRequestedHeight = resources.getSavedVehicleImageHeight();
        int maxRequestedWidth = resources.getSavedVehicleImageWidth();
        // The requested size comes from resources, so the downloaded image is already scaled for
        // the saved-vehicle view.
        final String urlToDownload = ImageUtil.setHeightAndWidthOnImageUrl(imageUrl, maxRequestedHeight, maxRequestedWidth);
        final byte[] downloadedImage = downloadImage(urlToDownload);
        if (downloadedImage != null) {
          LogFactory.d("Download succeeded");
          vehicle.setImage(downloadedImage);
        } else {
          LogFactory.d("Download failed using placeholder");
        }
      }

      LogFactory.d("Saving vehicle to database");
      // fromCloud is passed through unchanged, and the write happens even when no image could be
      // fetched.
      vehicleDAO.save(vehicle, fromCloud);
    }
  }

  /**
   * Returns the body bytes only for an HTTP 200 reply; any other status, or a
   * NullPointerException, IOException or OutOfMemoryError, is logged and yields null.
   */
  private byte[] downloadImage(final String imageUrl) {
    byte[] imageBytes = null;
    AutotraderHttpResponse response;
    InputStream inStream = null;

    try {
      response = httpClient.get(imageUrl);

      if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
        inStream = response.getInputStream();
        imageBytes = IOUtils.toByteArray(inStream);
      }
    } catch (NullPointerException | IOException | OutOfMemoryError e) {
      LogFactory.e(e.getMessage(), e);
    } finally {
      // Closing in finally releases the stream even when toByteArray throws; a failure to close is
      // ignored because any bytes have already been read.
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          //Ignore
        }
      }
    }

    return imageBytes;
  }

  private final AndroidResources resources;
}
