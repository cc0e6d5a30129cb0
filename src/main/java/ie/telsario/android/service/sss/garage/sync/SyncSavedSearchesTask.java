/*
 * Brings saved searches into line with the cloud in four passes. It uploads new searches, pushes
 * local edits, deletes removed ones, and then fetches the cloud list and hands it to
 * SyncGarageDelegate to rewrite the local rows. Each of the first three passes asks the DAO for
 * its pending searches and runs one cloud task per search. Every such task gets fresh credentials
 * built from the app preferences and a new error parser. The fetch result is used only for its
 * database side effect, and the returned list is discarded.
 */
package ie.telsario.android.service.sss.garage.sync;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.parser.json.CWSErrorJsonParser;
import ie.telsario.android.service.parser.json.SavedSearchJsonParser;
import ie.telsario.android.service.sss.garage.search.DeleteSearchFromCloudTask;
import ie.telsario.android.service.sss.garage.search.SaveSearchToCloudTask;
import ie.telsario.android.service.sss.garage.search.UpdateSearchOnCloudTask;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;

public class SyncSavedSearchesTask {

    private final AppPreferences appPrefs;
    private final CwsClient cwsClient;
    private final SavedSearchJsonParser parser;
    private final SavedSearchDAO savedSearchDao;
    private final SyncGarageDelegate delegate;

    public SyncSavedSearchesTask(AppPreferences appPrefs, CwsClient cwsClient, SavedSearchJsonParser parser, SavedSearchDAO savedSearchDao, SyncGarageDelegate delegate) {
        this.appPrefs = appPrefs;
        this.cwsClient = cwsClient;
        this.parser = parser;
        this.savedSearchDao = savedSearchDao;
        this.delegate = delegate;
    }

    /**
     * The fetch runs last, so the list the delegate rewrites the database from is read after the
     * uploads, edits and deletes have been sent. Fetching first would make the delegate replace
     * the synced rows from a list taken before those changes.
     */
    public void sync() {
        post();
        put();
        delete();
        get();
    }

    private void put() {
        for (SavedSearch search : savedSearchDao.getSavedSearchesThatNeedUpdatingOnTheCloud()) {
            // A UserCredentials object is built from the preferences for each search, so every
            // request reads the stored values at the time it runs.
            getUpdateSearchOnCloudTask(search, new UserCredentials(appPrefs)).run();
        }
    }

    private void post() {
        for (SavedSearch search : savedSearchDao.getSavedSearchesThatNeedPushingToCloud()) {
            getSaveSearchToCloudTask(search, new UserCredentials(appPrefs)).run();
        }
    }

    private void delete() {
        for (SavedSearch search : savedSearchDao.getSavedSearchesThatNeedDeletingFromCloud()) {
            getDeleteSearchFromCloudTask(search, new UserCredentials(appPrefs)).run();
        }
    }

    private void get() {
        InputStream inputStream = null;
        try {
            UserCredentials credentials = new UserCredentials(appPrefs);
            inputStream = cwsClient.getSearches(credentials).getInputStream();
            // Channel.ALL makes the delegate finish by reading every local search. The list it
            // returns is ignored here.
            delegate.getSyncedSearches(inputStream, parser, Channel.ALL);
        } catch (CwsErrorResponseException | NetworkCommunicationException e) {
            LogFactory.e("Get searches from cloud failed");
        } finally {
            // The delegate also closes this stream. This finally block closes it as well, which
            // also covers the case where the delegate is never reached.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //Don't care
                }
            }
        }
    }

    /**
     * These protected factories let subclasses substitute the per-search cloud tasks, and each
     * call gets a new CWSErrorJsonParser from getErrorParser.
     */
    protected SaveSearchToCloudTask getSaveSearchToCloudTask(SavedSearch search, UserCredentials credentials) {
        return new SaveSearchToCloudTask(search, credentials, cwsClient, savedSearchDao, getErrorParser());
    }

    protected DeleteSearchFromCloudTask getDeleteSearchFromCloudTask(SavedSearch search, UserCredentials credentials) {
        return new DeleteSearchFromCloudTask(cwsClient, search, getErrorParser(), savedSearchDao, credentials);
    }

    protected UpdateSearchOnCloudTask getUpdateSearchOnCloudTask(SavedSearch search, UserCredentials credentials) {
        return new UpdateSearchOnCloudTask(cwsClient, search, getErrorParser(), savedSearchDao, credentials);
    }

    private CWSErrorJsonParser getErrorParser() {
        return new CWSErrorJsonParser();
    }
}
