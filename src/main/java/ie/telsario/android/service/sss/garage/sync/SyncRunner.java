/*
 * Runs garage work on a thread pool. Callers add tasks to a queue and wake the runner loop, which
 * submits them, while a full sync is submitted directly. runningTasks keeps one future per task
 * key, so a new task with a key already present cancels the earlier one. A full sync sets syncing,
 * which makes the fetch requests do nothing. When FINISH_GARAGE_SYNC arrives, the sync is rerun
 * while either DAO reports unsynced data, up to three attempts in total, and after that the
 * notification is dismissed and SYNC_COMPLETE is sent.
 */
package ie.telsario.android.service.sss.garage.sync;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.merlin.garage.SyncTaskFactory;
import ie.telsario.android.service.merlin.network.PriorityTask;
import ie.telsario.android.service.sss.TaskKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class SyncRunner implements Runnable, SelfRegisteringSystemEventListener {

    private final ConcurrentLinkedQueue<PriorityTask> taskQueue;
    private final ThreadPoolExecutor taskPoolExecutor;
    private final HashMap<TaskKey, Future<Boolean>> runningTasks;
    private final ProxyMessenger uiMessenger;
    private final SyncTaskFactory syncTaskFactory;
    private final DatabaseTableFactory tableFactory;

    /**
     * This is true from runSync until the sync's finish event or a cancel. While it is set, the
     * four fetch methods drop their requests instead of queueing them.
     */
    private boolean syncing;
    /**
     * Counts the sync attempts in the current round and is reset only by cleanUpSync. For example,
     * the first runSync sets it to 1 and two retries take it to 3, at which point 3 <
     * RECURSIVE_LIMIT fails and cleanup runs.
     */
    private int recursiveCount;

    private static final int RECURSIVE_LIMIT = 3;
    private static final Collection<SystemEvent> EVENTS = new ArrayList<SystemEvent>();

    static {
        EVENTS.add(SystemEvent.FINISH_GARAGE_SYNC);
        EVENTS.add(SystemEvent.SYNC_CLEANUP_COMPLETE);
    }

    public SyncRunner(ApplicationObjectFactory applicationObjectFactory, DatabaseTableFactory tableFactory) {
        this.tableFactory = tableFactory;
        uiMessenger = applicationObjectFactory.createProxyMessenger();
        taskQueue = new ConcurrentLinkedQueue<>();
        runningTasks = new HashMap<>();
        taskPoolExecutor = applicationObjectFactory.createPriorityThreadPoolExecutor(3);
        syncTaskFactory = applicationObjectFactory.createSyncTaskFactory();
    }

    @Override
    public void run() {
        // The loop never exits. Each pass submits every queued task and removes it after
        // submitting, then sleeps until one of the enqueue methods calls notify.
        while (true) {
            Iterator<PriorityTask> iterator = taskQueue.iterator();

            while (iterator.hasNext()) {
                startTask(iterator.next());
                iterator.remove();
            }

            // The emptiness check happens inside the same lock that the enqueue methods hold while
            // they add a task and notify. A task added after the drain is therefore either seen
            // here, so the loop skips the wait, or it wakes the wait.
            synchronized (this) {
                try {
                    if (taskQueue.isEmpty()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Does nothing while a sync is already running. The garage sync task skips the queue and goes
     * straight to startTask, and the notification is shown before it starts.
     */
    public synchronized void runSync(boolean fromSignIn) {
        if (!syncing) {
            syncing = true;
            recursiveCount++;
            showNotification();
            startTask(syncTaskFactory.getGarageSyncTask(fromSignIn));
        }
    }

    private synchronized void onSyncComplete(Map<EventKey, Object> eventDetails) {
        boolean fromSignIn = (Boolean) EventBus.getParameter(EventKey.FROM_SIGN_IN, eventDetails);
        syncing = false;
        VehicleDAO vehicleDAO = tableFactory.getVehicleDAO();
        SavedSearchDAO savedSearchesDAO = tableFactory.getSavedSearchDAO();

        // The sync retries only while the vehicle DAO or the search DAO is not fully synced and
        // fewer than three attempts have run. Otherwise it ends with cleanUpSync.
        if ((!(vehicleDAO.isFullySynced()) || !(savedSearchesDAO.isFullySynced())) && recursiveCount < RECURSIVE_LIMIT) {
            runSync(fromSignIn);
        } else {
            cleanUpSync();
        }
    }

    /**
     * This is reached when a sync round ends and also on SYNC_CLEANUP_COMPLETE after a cancel, so
     * in both cases the counter is reset and SYNC_COMPLETE is sent.
     */
    private synchronized void cleanUpSync() {
        dismissNotification();
        recursiveCount = 0;
        uiMessenger.sendMessage(SystemEvent.SYNC_COMPLETE);
        notify();
    }

    /**
     * Interrupts every tracked future, drops all pending tasks and queues only the cleanup task.
     * That task's SYNC_CLEANUP_COMPLETE event then leads to cleanUpSync.
     */
    public synchronized void cancelSyncAndClear() {
        syncing = false;
        stopSyncRunner();
        taskQueue.clear();
        taskQueue.add(syncTaskFactory.getCleanupTask());
        notify();
    }

    public synchronized void removeAdverts(List<String> advertIds) {
        taskQueue.add(syncTaskFactory.getRemoveAdvertsTask(advertIds, uiMessenger));
        notify();
    }

    public synchronized void saveAdvert(String advertId) {
        taskQueue.add(syncTaskFactory.getSaveAdvertTask(advertId, uiMessenger));
        notify();
    }

    public synchronized void removeSearch(List<Integer> dbIds) {
        taskQueue.add(syncTaskFactory.getRemoveSavedSearchTask(dbIds, uiMessenger));
        notify();
    }

    public synchronized void saveSearch(SavedSearch savedSearch) {
        taskQueue.add(syncTaskFactory.getSaveSearchTask(savedSearch, uiMessenger));
        notify();
    }
    public synchronized void updateSavedSearch(SavedSearch savedSearch) {
        taskQueue.add(syncTaskFactory.getUpdateSavedSearchTask(savedSearch, uiMessenger));
        notify();
    }
    public synchronized void getSyncedAdverts() {
        if (!syncing) {
            taskQueue.add(syncTaskFactory.getSyncVehiclesTask(uiMessenger));
            notify();
        }
    }

    public synchronized void getSyncedSearches(Channel channel) {
        if (!syncing) {
            taskQueue.add(syncTaskFactory.getSyncSavedSearchesTask(channel, uiMessenger));
            notify();
        }
    }

    public synchronized void getSavedSearches(Channel channel) {
        if (!syncing) {
            taskQueue.add(syncTaskFactory.getSavedSearchesTask(channel, uiMessenger));
            notify();
        }
    }

    public synchronized void getSavedAdverts() {
        if (!syncing) {
            taskQueue.add(syncTaskFactory.getSavedVehiclesTask(uiMessenger));
            notify();
        }
    }

    private void showNotification() {
        uiMessenger.sendMessage(SystemEvent.SHOW_NOTIFICATION);
    }

    private void dismissNotification() {
        uiMessenger.sendMessage(SystemEvent.DISMISS_NOTIFICATION);
    }

    public synchronized void stopSyncRunner() {
        for (Map.Entry<TaskKey, Future<Boolean>> futureEntry : runningTasks.entrySet()) {
            // Entries are not removed from the map, so a later cancel can hit a future that has
            // already finished, and cancelling a finished future has no effect.
            futureEntry.getValue().cancel(true);
        }
    }

    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public Collection<SystemEvent> getEventsToListenFor() {
        return EVENTS;
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> eventDetails) {
        switch (systemEvent) {
            case FINISH_GARAGE_SYNC:
                onSyncComplete(eventDetails);
                break;
            case SYNC_CLEANUP_COMPLETE:
                cleanUpSync();
                break;
        }
    }

    private synchronized void startTask(PriorityTask task) {
        // A task whose key is already in the map cancels the earlier task with that key, with
        // interruption, so each key keeps at most one live task.
        if (runningTasks.containsKey(task.getTaskKey())) {
            runningTasks.get(task.getTaskKey()).cancel(true);
        }

        Future taskResult = taskPoolExecutor.submit(task);

        // Tasks with a null key are submitted but not tracked, so neither key replacement nor
        // stopSyncRunner can cancel them.
        if (task.getTaskKey() != null) {
            runningTasks.put(task.getTaskKey(), taskResult);
        }
    }
}
