/*
 * Pushes one locally edited saved search to the cloud service and, when the response carries no
 * errors, marks that search's database row as synced. The search is wrapped in a GsonSavedSearch,
 * serialised with the DAO's own Gson instance and sent through the client's update call. The whole
 * response body is then read as text for the error parser. Request failures, error responses and
 * read errors are only logged, which leaves the row unmarked.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.parser.json.CWSErrorJsonParser;
import ie.telsario.android.service.parser.json.gson.GsonSavedSearch;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class UpdateSearchOnCloudTask {

    private final CwsClient cwsClient;
    private final UserCredentials credentials;
    private final SavedSearch search;
    private final CWSErrorJsonParser errorParser;
    private final SavedSearchDAO savedSearchDao;

    public UpdateSearchOnCloudTask(CwsClient cwsClient, SavedSearch search, CWSErrorJsonParser errorParser, SavedSearchDAO savedSearchDao, UserCredentials credentials) {
        this.cwsClient = cwsClient;
        this.credentials = credentials;
        this.search = search;
        this.errorParser = errorParser;
        this.savedSearchDao = savedSearchDao;
    }

    public void run() {
        InputStream inputStream = null;
        try {
            // The body is built from the GsonSavedSearch wrapper, not from the SavedSearch itself,
            // so the JSON follows the wrapper's fields.
            String body = savedSearchDao.getGson().toJson(new GsonSavedSearch(search));
            inputStream = cwsClient.updateSavedSearch(search, credentials, body).getInputStream();
            String response = IOUtils.toString(inputStream);
            // An error payload inside an otherwise successful response also leaves the row
            // unmarked, the same result as a thrown exception.
            if (!errorParser.hasErrors(response)) {
                savedSearchDao.updateAsSynced(search.getDbId());
            }
        } catch (CwsErrorResponseException | NetworkCommunicationException | IOException e) {
            LogFactory.e("Update search on cloud failed.", e);
        } finally {
            // The stream is still null when the request threw before returning one, so there is
            // nothing to close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //Don't care
                }
            }
        }
    }
}
