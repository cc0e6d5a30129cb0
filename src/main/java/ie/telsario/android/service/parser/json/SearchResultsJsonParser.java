/*
 * Reads a search-results response stream as UTF-8 and rejects error documents. It converts
 * searchResults.classifiedAdverts into SearchResult items inside a SearchResultsCollection, paired
 * with sort-order info. parse handles the top-level keys, and parseJson maps each Gson ad onto a
 * SearchResult tagged with the parser's channel. The public static parsePaginator turns the
 * paginator object into current, next and last page numbers. The gson and channel fields are fixed
 * at construction and shared by every parse.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultsCollection;
import ie.telsario.android.domain.results.SearchResultsData;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.service.parser.json.gson.GsonClassifiedAd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Parsers search results documents following the CWS JSON schema.
 *
 */
public class SearchResultsJsonParser {
    /**
     * A TypeToken is needed because a class literal cannot carry the List element type. It is
     * built once and reused for every parse.
     */
    private static final Type LIST_TYPE = new TypeToken<List<GsonClassifiedAd>>() {
    }.getType();
    private final Gson gson;
    private final Channel channel;

    /**
     * Constructor.
     *
     * @param channel Channel
     */
    public SearchResultsJsonParser(Channel channel) {
        this.gson = new Gson();
        this.channel = channel;
    }

    /**
     * Parsers the whole doc and creates SearchResultsData object. The JSON document must follow the
     * CWS JSON schema.
     *
     * @param doc Document to parse. Cannot be null or empty
     * @return All the data extracted from the doc, or null if the doc has no search results.
     * @throws java.io.IOException
     */
    public SearchResultsData parse(InputStream doc) throws IOException, JsonSyntaxException, CwsErrorResponseException {

        // The whole stream is read into memory before parsing.
        String adsString = IOUtils.toString(doc, "UTF-8");

        JsonParser parser = new JsonParser();
        JsonObject obj = (JsonObject) parser.parse(adsString);

        // Checked before searchResults, so a document with an error key throws even when results
        // are present.
        if (obj.has("error"))
            throw new CwsErrorResponseException();

        if (obj.has("searchResults")) {
            SearchResultsCollection results = parseJson(obj);

            SortOrderInfo sortOrderInfo = null;

            if (obj.has("sortOrderInfo")) {
                JsonArray jsonSortOptions;
                jsonSortOptions = obj.getAsJsonArray("sortOrderInfo");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<SortOrderInfo.SortOrder>>() {
                }.getType();
                List<SortOrderInfo.SortOrder> sort = gson.fromJson(jsonSortOptions, listType);
                sortOrderInfo = new SortOrderInfo(sort);
            }
            return new SearchResultsData(results, sortOrderInfo);
        }
        // Callers must handle null here: any document without searchResults, including an empty
        // object, ends up here.
        return null;
    }

    private SearchResultsCollection parseJson(JsonObject obj) {

        JsonObject searchResults = obj.getAsJsonObject("searchResults");
        JsonElement element = searchResults.get("totalResults");
        // totalResults is required inside searchResults; JsonObject.get returns null for a missing
        // key, and getAsInt on it throws NullPointerException.
        SearchResultsCollection results = new SearchResultsCollection(element.getAsInt(), channel);

        JsonArray jsonSearchResult = searchResults.getAsJsonArray("classifiedAdverts");

        SearchResult resultItem;

        // The paginator is read from the top-level object, not from inside searchResults.
        if (obj.has("paginator")) {
            results.setPaginator(parsePaginator(gson, (JsonObject) obj.get("paginator")));
        }

        List<GsonClassifiedAd> ads;

        // Gson returns null when classifiedAdverts is absent, so that case yields an empty
        // collection that still has its total count.
        ads = gson.fromJson(jsonSearchResult, LIST_TYPE);
        if (ads != null) {
            for (GsonClassifiedAd gsonClassifiedAd : ads) {
                // Parse data
                resultItem = new SearchResult(channel);

                resultItem.setAdvertId(gsonClassifiedAd.getId());
                // Vehicle and advert attributes are dereferenced without checks, so each ad must
                // include both.
                resultItem.setBodyType(gsonClassifiedAd.getVehicleAttributes().getBodyType());
                resultItem.setDistanceFromPostcode(String.valueOf(gsonClassifiedAd.getDistanceFromVehicleLocation()));
                resultItem.setEngineSize(gsonClassifiedAd.getVehicleAttributes().getEngineSize());
                resultItem.setFuelType(gsonClassifiedAd.getVehicleAttributes().getFuelType());
                resultItem.setMileage(gsonClassifiedAd.getVehicleAttributes().getMileage());

                if (gsonClassifiedAd.getAdvertAttributes().getImageInfo() != null) {
                    // Image count, the first image's imageUrlTemplate and the trade flag are set
                    // only when at least one image exists. An ad without images therefore leaves
                    // trade unset.
                    if (gsonClassifiedAd.getAdvertAttributes().getImageInfo().getAdvertImages().size() > 0) {
                        resultItem.setImageCount(gsonClassifiedAd.getAdvertAttributes().getImageInfo().getAdvertImages()
                                .size());
                        resultItem.setMasterBigImage(gsonClassifiedAd.getAdvertAttributes().getImageInfo()
                                .getAdvertImages().get(0).get("imageUrlTemplate"));
                        resultItem.setTrade(gsonClassifiedAd.getAdvertAttributes().getTrade());
                    }
                }
                resultItem.setVehicleTitle(gsonClassifiedAd.getAdvertAttributes().getAdvertTitle());
                resultItem.setPrice(gsonClassifiedAd.getAdvertAttributes().getPrice());
                resultItem.setTransmission(gsonClassifiedAd.getVehicleAttributes().getTransmission());
                resultItem.setYear(gsonClassifiedAd.getVehicleAttributes().getYearOfManufacture());
                resultItem.setPremiumAdvert(gsonClassifiedAd.getAdvertAttributes().getPremiumProduct());
                resultItem.setMessoAdvert(gsonClassifiedAd.getAdvertAttributes().getMessoProduct());
                // Dealer attributes are optional; without them the dealer id stays unset.
                if (gsonClassifiedAd.getDealerAttributes() != null) {
                    resultItem.setDealerId(gsonClassifiedAd.getDealerAttributes().getDealerId());
                }
                results.addSearchResult(resultItem);
            }


        }


        return results;
    }

    public static Paginator parsePaginator(Gson gson, JsonObject jsonPaginator) {
        // -1 marks a next or last page the pageSet does not name. The current page defaults to 1
        // and the total to 0 when their keys are missing.
        int nextPage = -1, lastPage = -1;
        int currentPage = 1;
        if (jsonPaginator.has("currentPage")) {
            JsonElement element = jsonPaginator.get("currentPage");
            currentPage = element.getAsInt();
        }
        int totalResults = 0;
        if (jsonPaginator.has("totalResults")) {
            JsonElement totalResultsEement = jsonPaginator.get("totalResults");
            totalResults = totalResultsEement.getAsInt();
        }

        Type listType = new TypeToken<List<Map<String, String>>>() {
        }.getType();

        // A missing pageSet gives a null element, and Gson then returns null, which the check
        // below skips.
        List<Map<String, String>> pageSet = gson.fromJson(jsonPaginator.get("pageSet"), listType);

        if (pageSet != null) {
            for (Map<String, String> pageSetItem : pageSet) {
                // Stops scanning once both the next and last pages have been found.
                if (nextPage != -1 && lastPage != -1)
                    break;

                // containsValue matches against any value in the entry. For example
                // {"label":"Next","value":"3"} sets nextPage to 3. A value that is not an integer
                // makes parseInt throw NumberFormatException.
                if (pageSetItem.containsValue("Next")) {
                    nextPage = Integer.parseInt(pageSetItem.get("value"));
                }
                if (pageSetItem.containsValue("Last")) {
                    lastPage = Integer.parseInt(pageSetItem.get("value"));
                }
            }
        }

        return new Paginator(currentPage, nextPage, lastPage, totalResults);
    }

}
