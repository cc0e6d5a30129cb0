/*
 * Asks CwsClient to delete the search for the given credentials and reads the whole reply body as
 * text. It removes the local row by its database id only when the error parser finds no errors in
 * that text. Like SaveSearchToCloudTask, it has no base class, sends no message and notifies no
 * waiter, so run reports nothing to its caller.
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
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Deletes a saved search from the user's CWS account, on complete
 * will delete from the user's local Searches database
 *
 */
public class DeleteSearchFromCloudTask {

    private final SavedSearch search;
    private final UserCredentials credentials;
    private final CWSErrorJsonParser errorParser;
    private final CwsClient cwsClient;
    private final SavedSearchDAO savedSearchDao;

    public DeleteSearchFromCloudTask(CwsClient cwsClient, SavedSearch search,
                                     CWSErrorJsonParser errorParser, SavedSearchDAO savedSearchDao, UserCredentials credentials) {
        this.cwsClient = cwsClient;
        this.credentials = credentials;
        this.search = search;
        this.errorParser = errorParser;
        this.savedSearchDao = savedSearchDao;
    }

    public void run() {
        InputStream inputStream = null;
        try {
            AutotraderHttpResponse response = cwsClient.deleteSearch(this.search,
                    this.credentials);
            inputStream = response.getInputStream();
            // The body is read in full before the error check, so an error reported inside an
            // otherwise normal reply still keeps the local search.
            String data = IOUtils.toString(inputStream);
            if (!this.errorParser.hasErrors(data)) {
                this.savedSearchDao.delete(this.search.getDbId());
            }
        } catch (CwsErrorResponseException e) {
            LogFactory.e("Delete search from cloud failed.", e);
        } catch (NetworkCommunicationException e) {
            LogFactory.e("Delete search from cloud failed.", e);
        } catch (IOException e) {
            LogFactory.e("Delete search from cloud failed", e);
        } finally {
            // inputStream is still null if the call failed before a response arrived; in that case
            // there is nothing to close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
