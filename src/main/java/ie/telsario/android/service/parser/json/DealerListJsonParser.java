package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.service.parser.json.gson.GsonDealer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Is a parser for the dealers list response.
 *
 */
public class DealerListJsonParser {

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds GsonDealer
     * objects instead of maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<GsonDealer>>() {
    }.getType();

    /**
     * Each list entry is converted by the single-dealer parser, so both paths produce the same
     * field mapping.
     */
    private final DealerJsonParser dealerJsonParser;
    private final Gson gson;

    /**
     * A parser for the dealers json response.
     */
    public DealerListJsonParser() {
        this.dealerJsonParser = new DealerJsonParser();
        this.gson = new Gson();
    }

    /**
     * Parses the response input into a dealer contact details list.
     *
     * @param responseStream the input stream from the CWS request.
     * @return the parsed dealer contact details list.
     * @throws java.io.IOException if there is a problem reading the stream.
     */
    public DealerContactDetailsList parse(InputStream responseStream)
            throws IOException, CwsErrorResponseException {
        String responseBody = IOUtils.toString(responseStream, "UTF-8");
        DealerContactDetailsList dealerContactDetailsList;
        // Get the error json object or the successful response json object.
        JsonParser parser = new JsonParser();
        // The cast requires a top-level JSON object. An "error" key throws before anything else is
        // read.
        JsonObject parsedResponse = (JsonObject) parser.parse(responseBody);
        // Check for error object.
        if (parsedResponse.has("error")) {
            throw new CwsErrorResponseException();
        } else if (!parsedResponse.has("dealers")) {
            // A response without "dealers" is not an error. It yields an empty list with no
            // paginator and no total.
            dealerContactDetailsList = new DealerContactDetailsList();
        } else {
            dealerContactDetailsList = parseJson(parsedResponse);
            // Does this response contain a paginator element?
            if (parsedResponse.has("paginator")) {
                // Get the paginator json object.
                JsonObject paginatorJson = (JsonObject) parsedResponse
                        .get("paginator");
                // The paginator is parsed with this parser's Gson instance. The cast requires
                // "paginator" to be a JSON object.
                dealerContactDetailsList.setPaginator(SearchResultsJsonParser
                        .parsePaginator(gson, paginatorJson));
            }
            // Only set when present. Otherwise the list keeps whatever total it was constructed
            // with.
            if (parsedResponse.has("totalResults")) {
                dealerContactDetailsList.setTotalNumberOfMatchingResults(parsedResponse.get
                        ("totalResults").getAsInt());
            }
        }

        return dealerContactDetailsList;
    }

    /**
     * Parses the dealers elements from the json response.
     *
     * @param parsedResponse the parsed response.
     * @return the parsed result.
     * @throws ie.telsario.android.domain.exception.CwsErrorResponseException if there are any
     *                                            problems parsing the response.
     */
    private DealerContactDetailsList parseJson(JsonObject parsedResponse)
            throws CwsErrorResponseException {
        // Get the results array.
        JsonArray dealersJson = parsedResponse.getAsJsonArray("dealers");

        // Dealers are added in the order of the JSON array.
        List<Serializable> dealersList = new ArrayList<Serializable>();
        for (GsonDealer gsonDealer : gson.<List<GsonDealer>>fromJson(dealersJson, LIST_TYPE)) {
            DealerContactDetails dealerContactDetails = getDealerContactDetails(gsonDealer);
            dealersList.add(dealerContactDetails);
        }

        return new DealerContactDetailsList(dealersList);
    }

    private DealerContactDetails getDealerContactDetails(GsonDealer gsonDealer) {
        return dealerJsonParser.convertGsonDealer(gsonDealer);
    }

}
