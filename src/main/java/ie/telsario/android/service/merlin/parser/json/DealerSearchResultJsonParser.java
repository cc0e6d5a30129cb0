/*
 * Parses a dealer search response and builds dealer contact details through DealerBuilder, using
 * the supplied location. A null or not-good response raises CwsErrorResponseException.
 */
package ie.telsario.android.service.merlin.parser.json;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.service.merlin.parser.DealerBuilder;
import ie.telsario.android.service.merlin.parser.json.gson.GsonDealer;
import ie.telsario.android.service.merlin.parser.json.gson.GsonDealerSearchResults;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

public class DealerSearchResultJsonParser {

    private final Gson gson ;

    public DealerSearchResultJsonParser() {
        gson = new Gson();
    }

    public DealerContactDetails parse(InputStream inputStream, Location usersLocation)
            throws IOException, JsonSyntaxException, CwsErrorResponseException {
        String jsonDocument = IOUtils.toString(inputStream, "UTF-8");
        Type gsonDealerSearchResultsType = new TypeToken<GsonDealerSearchResults>() {
        }.getType();
        GsonDealerSearchResults searchResults = gson
                .fromJson(jsonDocument, gsonDealerSearchResultsType);

        if (searchResults == null || !searchResults.isGoodResult()) {
            throw new CwsErrorResponseException();
        }
        // Stays null when the result list is empty. Otherwise each result overwrites it, so the
        // details returned are those built from the last result in the list.
        DealerContactDetails dealer = null;
        Dealer cwsDealer;
        for (GsonDealer gsonDealer : searchResults.getResults()) {
            // A fresh Dealer is made for each result and passed to the builder with the Gson
            // dealer and the caller's location, which may be null.
            cwsDealer = new Dealer();
            DealerBuilder builder = new DealerBuilder(cwsDealer, gsonDealer, usersLocation);
            dealer = builder.buildDealerContactDetails();
        }
        return dealer;
    }
}
