/*
 * Converts a saved-adverts JSON response into SavedVehicle entries. Each GsonSavedVehicle bound by
 * Gson is copied into a FullPageAd, with a fallback title, an image URL built from the response's
 * shared image base path, an optional dealer and a saved date. The SavedVehicle takes its channel
 * from the value just set on the FullPageAd. A response without 'saved-adverts' is handled as an
 * error: it is logged, and code 1000 becomes a session-expiry exception.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.exception.CwsSessionExpiredException;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.parser.json.gson.GsonSavedVehicle;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * I parse the saved vehicles response
 */
public class SavedVehicleJsonParser {


  public List<SavedVehicle> parse(final String jsonResponseForSavedVehicles)
      throws JsonSyntaxException, CwsSessionExpiredException {
    final Gson gson = new Gson();
    final JsonParser parser = new JsonParser();

    final List<SavedVehicle> savedVehicleList = new ArrayList<SavedVehicle>();

    final JsonObject response = (JsonObject) parser.parse(jsonResponseForSavedVehicles);
    if(response.has("saved-adverts")){

      // The base path is read once per response from request-info and prefixed to every thumbnail
      // path, so request-info must be present whenever saved-adverts is.
      final String baseUri = ((JsonObject) response.get("request-info")).get("image-base-path").getAsString();

      final Type gsonSavedVehicleType = new TypeToken<List<GsonSavedVehicle>>() {
      }.getType();
      final List<GsonSavedVehicle> gsonSavedVehicles =
                                   gson.fromJson(response.get("saved-adverts"), gsonSavedVehicleType);

      if (gsonSavedVehicles != null) {
        for (GsonSavedVehicle gsonSavedVehicle : gsonSavedVehicles) {
          FullPageAd fullPageAd = new FullPageAd();

          fullPageAd.setAdvertId(gsonSavedVehicle.getAdvertId());
          fullPageAd.setBodyType(gsonSavedVehicle.getBodyType());

          final String channelSpecificPrice = gsonSavedVehicle.getChannelSpecificPrice();
          fullPageAd.setPrice(channelSpecificPrice);
          fullPageAd.setEngineSize(gsonSavedVehicle.getEngineSize());
          fullPageAd.setYear(gsonSavedVehicle.getYearOfManufacture());
          fullPageAd.setMileage(gsonSavedVehicle.getMileage());
          fullPageAd.setTransmission(gsonSavedVehicle.getTransmission());
          fullPageAd.setFuelType(gsonSavedVehicle.getFuelType());
          fullPageAd.setImageCount(gsonSavedVehicle.getNumberOfImages());

          fullPageAd.setChannel(Channel.translate(gsonSavedVehicle.getChannel()));

          String title = gsonSavedVehicle.getAdvertTitle();
          if (StringUtils.isBlank(title)) {
            // A blank title falls back to make and model joined by one space.
            title = gsonSavedVehicle.getMake() + " " + gsonSavedVehicle.getModel();
          }
          fullPageAd.setVehicleTitle(title);

          final String thumbnailUri = gsonSavedVehicle.getImageUri();
          // Ads with a blank image path get no master image rather than the bare base path.
          if (StringUtils.isNotBlank(thumbnailUri)) {
            fullPageAd.setMasterBigImage(baseUri + thumbnailUri);
          }

          // A dealer is attached, and the ad marked as trade, only for a non-private seller with a
          // non-blank dealer id; the id is trimmed before it is stored.
          if (!gsonSavedVehicle.isPrivateSeller() && StringUtils
              .isNotBlank(gsonSavedVehicle.getDealerId())) {
            final Dealer dealer = new Dealer();
            dealer.setId(gsonSavedVehicle.getDealerId().trim());
            fullPageAd.setDealer(dealer);
            fullPageAd.setTrade(true);
          }

          Date savedDate;
          // The insert date is parsed with a UK-locale pattern of date, a literal T, and time to
          // the second. DateFormat.parse(String) need not consume the whole text, so anything
          // after the seconds is ignored. A blank or unparseable date falls back to the current
          // time.
          if (StringUtils.isNotBlank(gsonSavedVehicle.getInsertDate())) {
            try {
              savedDate =
                  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).parse(gsonSavedVehicle
                      .getInsertDate().split("//.")[0]);
            } catch (ParseException e) {
              savedDate = new Date();
            }

          } else {
            savedDate = new Date();
          }

          savedVehicleList.add(new SavedVehicle(fullPageAd.getChannel(), fullPageAd, savedDate));
        }
      }
    } else {
        final JsonObject errorJson =
                           response.getAsJsonObject("error").getAsJsonObject("errorMessages").getAsJsonObject("errorMessage");
        // Same error path as for saved searches: only code 1000 throws, and any other code leaves
        // an empty list after logging.
        int errorCode = errorJson.get("@errorCode").getAsInt();
        LogFactory.e("Getting all vehicles failed. Code: " + errorCode + " Message: " + errorJson.get("message").getAsString());
        if(errorCode == 1000) {
        	throw new CwsSessionExpiredException();
        }
    }
    return savedVehicleList;
  }

}
