/*
 * Fetches the comparison page for a set of saved vehicles at a search location and delivers it to
 * listeners as a COMPARISON_RETRIEVED event. doServerCall asks CwsClient for the page.
 * parseAndPackage turns a response body into a ComparePage through the JSON parser and wraps it
 * under NETWORK_RESULT.
 */
package ie.telsario.android.service.sss.garage.compare;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.ComparePageJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class GetComparePageTask extends HighPriorityNetworkTask {
	
	private final CwsClient cwsClient;
	private final List<String> savedVehicleIds;
	private final SearchLocation searchLocation;
	/**
	 * Non-final cache: once the first successful parse fills it, later parseAndPackage calls skip
	 * the stream and return this same page, even when given a different response.
	 */
	private ComparePage comparePage;
	private final ComparePageJsonParser parser;
	
	public GetComparePageTask(CwsClient cwsClient, List<String> savedVehicleIds, SearchLocation searchLocation, ComparePageJsonParser parser, ProxyMessenger messenger) {
		super(SystemEvent.COMPARISON_RETRIEVED, messenger);
		this.cwsClient = cwsClient;
		this.savedVehicleIds = savedVehicleIds;
		this.searchLocation = searchLocation;
		this.parser = parser;
	}

	@Override
	protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
		return cwsClient.getComparePage(savedVehicleIds, searchLocation);
	}

	@Override
	protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {
		if(comparePage == null){
			InputStream inputStream = null;
			try {
				inputStream = response.getInputStream();
				comparePage = parser.parse(inputStream);
			} catch(JsonSyntaxException | IOException exc) {
				LogFactory.e("GetComparePageTask parseAndPackage", exc);
				throw new ParseAndPackageException();
			} finally {
				// The stream is closed whether parsing succeeded or failed, and an error while
				// closing is swallowed so it cannot replace the parse result or exception.
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						// Ignore
					}
				}
			}
		}
		return EventBus.createEventParam(EventKey.NETWORK_RESULT, comparePage);
	}
}
