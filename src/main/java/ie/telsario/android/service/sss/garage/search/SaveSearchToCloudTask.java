/*
 * Serialises the search through GsonSavedSearch with the DAO's Gson instance and posts that JSON
 * to CWS with the user's credentials. It marks the local row as synced only when the reply text
 * holds no errors. Handled failures are logged, leave the row unsynced and let run return
 * normally; nothing is sent to listeners.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.parser.json.CWSErrorJsonParser;
import ie.telsario.android.service.parser.json.gson.GsonSavedSearch;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pushes a saved search to the user's CWS account
 * 
 *
 */
public class SaveSearchToCloudTask {

	private final SavedSearch search;
	private final UserCredentials credentials;
	private final CwsClient cwsClient;
	private final CWSErrorJsonParser errorParser;
	private final SavedSearchDAO savedSearchDao;

	public SaveSearchToCloudTask(SavedSearch search,UserCredentials credentials, CwsClient cwsClient,
			SavedSearchDAO savedSearchDao, CWSErrorJsonParser errorParser) {
		this.search = search;
		this.credentials = credentials;
		this.cwsClient = cwsClient;
		this.savedSearchDao = savedSearchDao;
		this.errorParser = errorParser;
	}

	public void run() {
		InputStream inputStream = null;
		try {
			String jsonSearch = this.savedSearchDao.getGson().toJson(new GsonSavedSearch(this.search));
			AutotraderHttpResponse response = cwsClient.saveSearch(this.credentials, jsonSearch);
			inputStream = response.getInputStream();
			String data = IOUtils.toString(inputStream);
			// The whole body is read first, so an error returned inside a normal reply leaves the
			// row unsynced instead of marking it done.
			if (!this.errorParser.hasErrors(data)) {
				this.savedSearchDao.updateAsSynced(this.search.getDbId());
			}
		} catch (CwsErrorResponseException | NetworkCommunicationException e) {
			// The exception itself is not passed to the log, so its cause and stack trace are not
			// recorded.
			LogFactory.e("Save search to cloud failed.");
		} catch (IOException e) {
			LogFactory.e("Save search to cloud failed");
		} finally {
			// Closes the stream only if a response was obtained; an error while closing is
			// ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
