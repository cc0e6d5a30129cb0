/*
 * Requests the search-form options that match the current criteria, and repeats the request once
 * without keywords when a keyword search finds nothing. doServerCall turns the criteria into a
 * refinement map, the list of refinement ids for the channel's form and any selected car types,
 * then calls CwsClient.getRefinements. parseAndPackage parses the reply against the criteria and
 * stores the parsed criteria back in the field, so a later call in the same task works from the
 * updated state. Both methods are synchronized on the task and share the criteria and retry
 * fields.
 */
package ie.telsario.android.service.sss.network.search;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.CarType;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.MultiOptionSearchFormParameter;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.SearchOptionsJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.SearchFormContentProvider;
import ie.telsario.android.validation.SSSValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class GetSearchOptionsTask extends HighPriorityNetworkTask {

    private final CwsClient cwsClient;
    private final SearchOptionsJsonParser parser;
    private SearchCriteria criteria;
    /**
     * Allows a single keyword-less retry. It is set to false before the retry starts, so an empty
     * retry result is reported normally.
     */
    private boolean retry = true;

    public GetSearchOptionsTask(CwsClient cwsClient, ProxyMessenger messenger, SearchOptionsJsonParser parser, SearchCriteria criteria) {
        super(SystemEvent.SEARCH_OPTIONS_RETRIEVED, messenger);
        this.cwsClient = cwsClient;
        this.parser = parser;
        this.criteria = criteria;
    }

    @Override
    protected synchronized AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        Map<SearchRefinement, String> refinements = new HashMap<SearchRefinement, String>();

        List<String> refinementIds = new ArrayList<String>();

        Channel channel = criteria.getChannel();
        NavigationRoute route = NavigationRoute.fromChannel(channel);
        // The ids come from the form layout for the channel's route, in form order, and not from
        // what the criteria hold.
        List<SearchRefinement> allFormRefinements = SearchFormContentProvider.getFormOptionsInOrder(route);

        for (SearchRefinement refinement : allFormRefinements) {
            refinementIds.add(refinement.getName());
        }

        // Without a make, the model refinement is not requested. Any model selection and option
        // list in the criteria are cleared, so a stale model is not carried into the search.
        if (!criteria.hasMake()) {
            refinementIds.remove(SearchRefinement.MODEL.getName());
            SearchFormParameter modelParameter = (SearchFormParameter) criteria.getSearchParameter(SearchRefinement.MODEL);
            if (null != modelParameter) {
                modelParameter.clearSelection();
                modelParameter.setOptions(null);
            }
        }

        for (Map.Entry<SearchRefinement, SearchParameter> entry : criteria.getCriteria().entrySet()) {
            SearchParameter searchParameter = entry.getValue();
            SearchRefinement searchRefinement = entry.getKey();
            // Only parameters the validator accepts are sent, each as its single string value.
            if (SSSValidator.shouldAddParameterValue(searchParameter, searchRefinement)) {
                refinements.put(searchRefinement, searchParameter.getValue());
            }
        }

        List<CarType> allCarTypes = new ArrayList<CarType>();

        // Car types are sent only for the cars channel and only when not every car type is
        // selected. When all are selected, or for any other channel, an empty list is sent.
        if (channel == Channel.CARS) {
            MultiOptionSearchFormParameter carTypeParameter = (MultiOptionSearchFormParameter) criteria.getSearchParameter(SearchRefinement.CAR_TYPE);

            if (null != carTypeParameter) {
                if (!carTypeParameter.hasAllSelected()) {
                    List<SearchOption> selectedCarTypes = carTypeParameter.getSelectedOptions();

                    for (SearchOption c : selectedCarTypes) {
                        allCarTypes.add(CarType.getByName(c.getName()));
                    }
                }
            }

        }

        // These are written after the criteria loop, so they replace any channel or search-target
        // value taken from the criteria.
        refinements.put(SearchRefinement.CHANNEL, channel.getPluralisedName());
        refinements.put(SearchRefinement.SEARCH_TARGET, channel.getSearchTarget().toString());

        return cwsClient.getRefinements(refinements, refinementIds, allCarTypes, criteria);
    }

    @Override
    protected synchronized Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {
        SearchOptions searchOptions = null;

        InputStream inputStream = null;
        try {
            inputStream = response.getInputStream();
            // The body is read in full as UTF-8 text, because the parser takes a string together
            // with the current criteria.
            String jsonString = IOUtils.toString(inputStream, "UTF-8");
            searchOptions = parser.parse(jsonString, criteria);
            // The parsed criteria replace the field, so the results check below and any retry use
            // the criteria from the reply.
            criteria = searchOptions.getSearchCriteria();
        } catch (IOException e) {
            throw new ParseAndPackageException();
        } catch (JsonSyntaxException e) {
            throw new ParseAndPackageException();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }

        Map<EventKey, Object> resultMap;
        boolean hasResults = criteria.hasResults();
        boolean hasKeywords = criteria.hasKeywords();

        // Example: keywords that give no results on the first pass clear the keyword parameter,
        // set retry to false and call run() again. This call then returns only
        // NO_RESULTS_FOR_KEYWORDS, and the keyword-less options come from the nested run(). Java
        // monitors are reentrant, so that nested run on the same thread can re-enter these
        // synchronized methods.
        if (!hasResults && hasKeywords && retry) {
            TextSearchFormParameter keywordsParameter = (TextSearchFormParameter) criteria.getSearchParameter(SearchRefinement.KEYWORDS);
            keywordsParameter.setValue(null);
            retry = false;
            run();
            resultMap = new HashMap<EventKey, Object>();
            resultMap.put(EventKey.NO_RESULTS_FOR_KEYWORDS, true);
        } else {
            resultMap = new HashMap<EventKey, Object>();
            resultMap.put(EventKey.NETWORK_RESULT, searchOptions);
        }
        return resultMap;
    }

}
