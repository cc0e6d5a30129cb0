/*
 * Converts a search-results JSON stream into SearchResultsData for one page of one channel. parse
 * deserialises the stream with Gson and rejects missing or failed results. It then builds a
 * SearchResultsCollection with a Paginator, converts each advert through SearchResultBuilder, and
 * attaches sort orders read from the bundled search_sort_orders resource. The user's saved
 * location, when both coordinates are set, is passed to every advert build.
 */
package ie.telsario.android.service.merlin.parser.json;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultsCollection;
import ie.telsario.android.domain.results.SearchResultsData;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.service.merlin.parser.SearchResultBuilder;
import ie.telsario.android.service.merlin.parser.json.gson.GsonAdvert;
import ie.telsario.android.service.merlin.parser.json.gson.GsonRefinements;
import ie.telsario.android.service.merlin.parser.json.gson.GsonSearchResults;
import ie.telsario.android.ui.LiveAndroidResources;
import ie.telsario.android.util.RawJsonFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import merlin.search.android.R;

import org.apache.commons.io.IOUtils;

public class SearchResultsJsonParser
{
    private final Channel channel;

    public SearchResultsJsonParser(final Channel channel)
    {
        this.channel = channel;
    }

    public SearchResultsData parse(final InputStream inputStream,
                                   final ApplicationObjectFactory objectFactory,
                                   final int currentPage,
                                   final TelsarioSearchApplication application)

            throws IOException,
                   JsonSyntaxException,
                   CwsErrorResponseException
    {
        // Reads the whole stream into memory as UTF-8 before parsing. The caller still owns the
        // stream and closes it.
        final String jSearchResultsData = IOUtils.toString(inputStream, "UTF-8");
        final Type searchResultType = new TypeToken<GsonSearchResults>()
        {
        }.getType();

        final GsonSearchResults gsonSearchResults = gson.fromJson(jSearchResultsData, searchResultType);

        // A null result, which Gson returns for empty input, and a result not flagged good both
        // end in the same exception.
        if ((gsonSearchResults == null) || (gsonSearchResults.isGoodResult() == false))
        {
            throw new CwsErrorResponseException();
        }

        SortOrderInfo sortOrderInfo = null;

        if (gsonSearchResults.isGoodResult())
        {
            // The page number comes from the caller rather than the JSON. It must be set before
            // the collection is built, because buildPaginator reads it.
            gsonSearchResults.setCurrentPage(currentPage);

            final SearchResultsCollection searchResultsCollection = buildSearchResultsCollectionFromGson(gsonSearchResults,
                                                                                                         application);
            // Sort orders come from a bundled resource, not from the response. The factory's
            // resources must be a LiveAndroidResources for the cast to succeed.
            final GsonRefinements gsonRefinements = new RawJsonFileReader(((LiveAndroidResources) objectFactory.createAndroidResources()).getResources(),
                                                                          R.raw.search_sort_orders).constructUsingGson(GsonRefinements.class);

            if (gsonRefinements != null)
            {
                sortOrderInfo = new SortOrderInfo(gsonRefinements.getSortOrderInfo());
            }

            return new SearchResultsData(searchResultsCollection, sortOrderInfo);
        }
        else
        {
            return null;
        }
    }

    private SearchResultsCollection buildSearchResultsCollectionFromGson(final GsonSearchResults gsonSearchResults,
                                                                         final TelsarioSearchApplication application)
    {
        // The collection's total is the server-reported number of results, not the number of
        // adverts that pass buildSearchResult below.
        final SearchResultsCollection searchResultsCollection = new SearchResultsCollection(gsonSearchResults.getNumberOfResults(), channel);
        searchResultsCollection.setPaginator(buildPaginator(gsonSearchResults));
        final Location usersLocation;
        {
            final SearchLocation searchLocation = application.getApplicationPreferences().getUsersLocation();

            // A location is built only when both latitude and longitude strings are non-empty;
            // otherwise adverts are built with a null location. Non-numeric text makes parseDouble
            // throw a NumberFormatException.
            if ((searchLocation.getLatitude().isEmpty() == false)
                    && (searchLocation.getLongitude().isEmpty() == false))
            {
                final double latitude = Double.parseDouble(searchLocation.getLatitude());
                final double longitude = Double.parseDouble(searchLocation.getLongitude());

                usersLocation = new Location("");
                usersLocation.setLatitude(latitude);
                usersLocation.setLongitude(longitude);
            }
            else
            {
                usersLocation = null;
            }
        }

        if (gsonSearchResults.isGoodResult() && (gsonSearchResults.getResults().size() > 0))
        {
            for (final GsonAdvert gsonAdvert : gsonSearchResults.getResults())
            {
                final SearchResult searchResult = new SearchResult(channel);
                if (buildSearchResult(searchResult, gsonAdvert, usersLocation))
                {
                    searchResultsCollection.addSearchResult(searchResult);
                }
            }

            // Featured dealer adverts are read only when the page has ordinary results. They are
            // filtered the same way but kept in a separate list.
            if ((gsonSearchResults.getFeaturedDealerAdverts() != null)
                    && (gsonSearchResults.getFeaturedDealerAdverts().size() > 0))
            {
                for (final GsonAdvert gsonAdvert : gsonSearchResults.getFeaturedDealerAdverts())
                {
                    final SearchResult searchResult = new SearchResult(channel);

                    if (buildSearchResult(searchResult, gsonAdvert, usersLocation))
                    {
                        searchResultsCollection.addFeaturedDealerSearchResult(searchResult);
                    }
                }
            }
        }

        return searchResultsCollection;
    }

    private static Paginator buildPaginator(final GsonSearchResults results)
    {
        final int currentPage = results.getCurrentPage();
        final int numberOfResults = results.getNumberOfResults();
        final int totalPages = results.getNumberOfPages();
        // The next page is -1 on or past the last page; for example, page 2 of 5 gives 3, and page
        // 5 of 5 gives -1.
        final int nextPage = (currentPage < totalPages) ? (currentPage + 1) : -1;

        return new Paginator(currentPage, nextPage, totalPages, numberOfResults);
    }

    private Boolean buildSearchResult(final SearchResult searchResult,
                                      final GsonAdvert gsonAdvert,
                                      final Location usersLocation)
    {
        // An advert without a stock item or a dealer is skipped instead of partly built. The
        // remaining checks and the filling of searchResult are left to SearchResultBuilder.
        if ((searchResult == null) || (gsonAdvert == null))
        {
            return false;
        }
        else if (gsonAdvert.getStockItem() == null)
        {
            return false;
        }
        else if (gsonAdvert.getDealer() == null)
        {
            return false;
        }

        final SearchResultBuilder searchResultBuilder = new SearchResultBuilder(searchResult,
                                                                                gsonAdvert,
                                                                                channel,
                                                                                usersLocation);

        return searchResultBuilder.buildSearchResult();
    }

    /**
     * One shared Gson instance is created with the parser. Instance field initialisers run at
     * construction, so it is ready before parse uses it above.
     */
    private final Gson gson = new Gson();
}
