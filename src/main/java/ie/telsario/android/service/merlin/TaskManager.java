package ie.telsario.android.service.merlin;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.merlin.network.AsyncTaskFactory;
import ie.telsario.android.service.merlin.network.PriorityTask;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;
import ie.telsario.android.service.merlin.network.search.GetSearchResultsTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Task manager that creates and stores the thread pools and futures used to
 * run network tasks, cancelling a running task when a new one with the same
 * key is started. Also acts as a central location of network task retrieval.
 *
 */
public class TaskManager {

    private ThreadPoolExecutor uiTaskExecutor;
    private ThreadPoolExecutor searchTaskExecutor;
    private Map<TaskKey, Future<Boolean>> futures;
    private AsyncTaskFactory taskFactory;
    private TelsarioSearchApplication application;
    private ApplicationObjectFactory factory;

    /**
     * Must be called before any other method; until then every field is null.
     */
    public void onCreate(ApplicationObjectFactory factory, TelsarioSearchApplication application) {
        LogFactory.d("TaskManager: Created service");
        uiTaskExecutor = factory.createPriorityThreadPoolExecutor(3);
        // Search tasks use their own LIFO pool, so the most recently submitted search is taken
        // first.
        searchTaskExecutor = factory.createLIFOThreadPoolExecutor(1, 3);
        taskFactory = factory.createNetworkTaskFactory(application);
        this.application = application;
        this.factory = factory;
        futures = new HashMap<>();
    }

    /**
     * Re-creates the network task factory object and, if given, submits the
     * request again.
     *
     * @param request task to restart, may be null
     */
    public void restartTaskFactory(PriorityTask request) {
        // Tasks created from now on use the new factory. The given request is resubmitted as it
        // is, not rebuilt.
        taskFactory = factory.createNetworkTaskFactory(application);
        if (request != null) {
            // Search tasks go back to the search pool. Others are restarted without a key, so
            // later keyed tasks cannot cancel them.
            if (request instanceof GetSearchResultsTask) {
                submitSearchTask(request);
            } else {
                startTask(request, null);
            }
        }
    }

    public void getSearchOptions(SearchCriteria criteria) {
        startTask(taskFactory.getSearchOptions(criteria, factory.createProxyMessenger()), TaskKey.SEARCH_OPTIONS);
    }

    /**
     * Pass-through method delegates actual task construction to task factory and
     * submits the request to the LIFO search executor
     */
    public void getSearchResults(SearchModel model, SearchCriteria criteria) {
        submitSearchTask(taskFactory.getSearchResults(model, criteria, factory.createProxyMessenger()));
    }

    private void submitSearchTask(PriorityTask search) {
        // Search tasks are never recorded in futures, so a new search does not cancel an earlier
        // one.
        searchTaskExecutor.submit(search);
    }

    /**
     * Passes a full page advert request through the task factory to be run.
     *
     * @param adId Advert id
     */
    void getFullPageAdvert(String adId, SearchLocation location) {
        startTask(taskFactory.getFullPageAd(adId, location, factory.createProxyMessenger()), TaskKey.FPA);
    }

    public void getDealer(String dealerId, SearchLocation location) {
        startTask(taskFactory.getDealerTask(dealerId, location, factory.createProxyMessenger()), TaskKey.DEALER);
    }

    /**
     * Delegates to the task factory creation method
     */
    public void getDealers(SearchCriteria criteria, boolean isMore) {
        startTask(taskFactory.getDealersTask(criteria, isMore, factory.createProxyMessenger()), TaskKey.DEALERS);
    }

    /**
     * Gets search options from within the dealer search screen
     */
    void getSearchDealersOptions(SearchCriteria criteria) {
        // Shares SEARCH_OPTIONS with getSearchOptions, so either request cancels a pending one of
        // the other kind.
        startTask(taskFactory.getSearchDealersOptionsTask(criteria, factory.createProxyMessenger()),
                TaskKey.SEARCH_OPTIONS);
    }

    /**
     * Delegates to the task factory creation method
     */
    void getExpertReviews(ExpertReviewsRequest expertRequest) {
        startTask(taskFactory.getExpertReviewsTask(factory.createProxyMessenger(), expertRequest),
                TaskKey.OWNER_REVIEWS);
    }

    public void sendDealerEmail(EmailRequest emailRequest) {
        PriorityTask task = taskFactory.getSendDealerEmail(emailRequest);
        // No key, so repeated sends all run and none is cancelled.
        startTask(task, null);
    }

    /**
     * Delegates to the task factory creation method
     */
    void checkVehicleExpired(SavedVehicle vehicle) {
        startTask(taskFactory.getCheckVehicleExpiredTask(vehicle), null);
    }

    /**
     * Refreshes the remote configuration data
     */
    void getRemoteConfiguration() {
        startTask(taskFactory.getRemoteConfigurationTask(), null);
    }

    private void startTask(PriorityTask request, TaskKey key) {
        // A null key is never stored, so untracked tasks skip this. cancel(true) may interrupt a
        // task already running; on a finished future it does nothing.
        if (futures.containsKey(key)) {
            futures.get(key).cancel(true);
        }
        Future future = uiTaskExecutor.submit(request);
        if (key != null) {
            // The future stays in the map after it completes, until the next task with the same
            // key replaces it.
            futures.put(key, future);
        }
    }

    public TelsarioSearchApplication getApplication() {
        return application;
    }
}
