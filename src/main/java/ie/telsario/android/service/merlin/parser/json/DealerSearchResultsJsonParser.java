/*
 * Parses a dealer search response into a paged list of dealer contact details. The response's
 * result and page totals go into a Paginator. The user's saved location becomes an android
 * Location when both coordinates are present. Every result is built through DealerBuilder with
 * that location and appended in response order. A null or not-good response raises
 * CwsErrorResponseException.
 */
package ie.telsario.android.service.merlin.parser.json;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.merlin.parser.DealerBuilder;
import ie.telsario.android.service.merlin.parser.json.gson.GsonDealer;
import ie.telsario.android.service.merlin.parser.json.gson.GsonDealerSearchResults;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

public class DealerSearchResultsJsonParser {

    private final Gson gson;

    public DealerSearchResultsJsonParser() {
        gson = new Gson();
    }

    public DealerContactDetailsList parse(InputStream inputStream, int requestedPageno,
                                          TelsarioSearchApplication application)
            throws IOException, JsonSyntaxException, CwsErrorResponseException {
        String jsonDocument = IOUtils.toString(inputStream, "UTF-8");
        Type gsonDealerSearchResultsType = new TypeToken<GsonDealerSearchResults>() {
        }.getType();
        GsonDealerSearchResults searchResults = gson.fromJson(jsonDocument,
                gsonDealerSearchResultsType);

        if (searchResults == null || !searchResults.isGoodResult()) {
            throw new CwsErrorResponseException();
        }

        DealerContactDetailsList dealerList = new DealerContactDetailsList();
        dealerList.setTotalNumberOfMatchingResults(searchResults.getNumberOfResults());

        // The next page is taken as one past the requested page: requesting page 2 gives a
        // paginator of 2 and 3, alongside the response's page and result totals.
        Paginator paginator = new Paginator(requestedPageno, requestedPageno + 1,
                searchResults.getNumberOfPages(), searchResults.getNumberOfResults());
        dealerList.setPaginator(paginator);

        Dealer cwsDealer;
        Location usersLocation = null;
        SearchLocation searchLocation = application.getApplicationPreferences().getUsersLocation();
        // Both coordinate strings must be non-empty; otherwise usersLocation stays null and
        // dealers are built without a location. Text that is not a number makes Double.parseDouble
        // throw NumberFormatException.
        if (!searchLocation.getLatitude().isEmpty()
                && !searchLocation.getLongitude().isEmpty()) {
            // The provider name is left empty; only latitude and longitude are set on this
            // Location.
            usersLocation = new Location("");
            usersLocation.setLatitude(Double.parseDouble(searchLocation.getLatitude()));
            usersLocation.setLongitude(Double.parseDouble(searchLocation.getLongitude()));

        }
        for (GsonDealer gsonDealer : searchResults.getResults()) {
            cwsDealer = new Dealer();
            DealerBuilder builder = new DealerBuilder(cwsDealer, gsonDealer, usersLocation);
            dealerList.addDealerContactDetails(builder.buildDealerContactDetails());
        }

        return dealerList;
    }

}
