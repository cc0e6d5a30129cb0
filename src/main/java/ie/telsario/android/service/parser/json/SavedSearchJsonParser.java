/*
 * Maps a saved-searches JSON response to SavedSearch objects. The 'saved-searches' array is bound
 * by Gson to GsonSavedSearch items, and each is wrapped in a SavedSearch. Without that array, the
 * nested error code and message are logged, and code 1000 is raised as a session-expiry exception.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.exception.CwsSessionExpiredException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.parser.json.gson.GsonSavedSearch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * gson json parsing
 */
public class SavedSearchJsonParser {

  public List<SavedSearch> parse(final String jsonResponseForSavedSearches) throws
      CwsSessionExpiredException {
    final Gson gson = new Gson();
    final JsonParser parser = new JsonParser();

    final List<SavedSearch> savedSearches = new ArrayList<SavedSearch>();

    final JsonObject response = (JsonObject) parser.parse(jsonResponseForSavedSearches);
    if(response.has("saved-searches")){
      final Type gsonSavedSearchType = new TypeToken<List<GsonSavedSearch>>() {}.getType();
      final List<GsonSavedSearch> gsonSavedSearches =
                                  gson.fromJson(response.get("saved-searches"), gsonSavedSearchType);

      // Gson returns null when the array value is JSON null, which leaves the result list empty.
      if (gsonSavedSearches != null) {
        for (GsonSavedSearch gsonSavedSearch : gsonSavedSearches) {
          savedSearches.add(new SavedSearch(gsonSavedSearch));
        }
      }
    } else {
      // This branch expects error.errorMessages.errorMessage holding '@errorCode' and 'message'.
      // Codes other than 1000 are only logged, and an empty list is returned.
      final JsonObject errorJson =
                       response.getAsJsonObject("error").getAsJsonObject("errorMessages").getAsJsonObject("errorMessage");
      int errorCode = errorJson.get("@errorCode").getAsInt();
      LogFactory.e("Getting all searches failed. Code: " + errorCode + " Message: " + errorJson.get("message").getAsString());
      if(errorCode == 1000) {
        throw new CwsSessionExpiredException();
      }
    }
    return savedSearches;
  }
}
