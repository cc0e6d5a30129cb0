/*
 * Runs the garage work on one long-lived thread. Public methods build a task through
 * SyncTaskFactory, add it to a concurrent queue and call notify. run hands every queued task to an
 * executor created with the argument 3, then waits on this object. Tasks that carry a TaskKey are
 * tracked, so a new task with the same key cancels the earlier one, and stopSyncRunner cancels
 * every tracked task. As an event listener, it dismisses the notification and tells the UI the
 * sync is complete when a garage sync finishes or cleanup completes.
 */
package ie.telsario.android.service.merlin.garage.sync;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.service.ProxyMessenger;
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

/**
 * SyncRunner handles all tasks in the GARAGE package
 */
public class SyncRunner implements Runnable, SelfRegisteringSystemEventListener {

    private static final int RECURSIVE_LIMIT = 3;
    /**
     * The events this listener subscribes to; filled once in the static block and returned as-is
     * by getEventsToListenFor.
     */
    private static final Collection<SystemEvent> EVENTS = new ArrayList<>();

    static {
        EVENTS.add(SystemEvent.FINISH_GARAGE_SYNC);
        EVENTS.add(SystemEvent.SYNC_CLEANUP_COMPLETE);
    }

    private final ThreadPoolExecutor taskPoolExecutor;

    private final ConcurrentLinkedQueue<PriorityTask> taskQueue;
    /**
     * Maps each task key to the future of the latest task submitted with it; only synchronized
     * methods read or change it.
     */
    private final HashMap<TaskKey, Future<Boolean>> runningTasks;

    private final DatabaseTableFactory tableFactory;

    private final ProxyMessenger uiMessenger;
    private final SyncTaskFactory syncTaskFactory;
    /**
     * Set to false by cancelSyncAndClear; while it is false, the requests for stored searches and
     * adverts are queued.
     */
    private boolean syncing;
    private int recursiveCount;

    public SyncRunner(ApplicationObjectFactory factory, DatabaseTableFactory tableFactory) {
        this.tableFactory = tableFactory;
        this.uiMessenger = factory.createProxyMessenger();
        this.taskQueue = new ConcurrentLinkedQueue<>();
        this.runningTasks = new HashMap<>();
        this.taskPoolExecutor = factory.createPriorityThreadPoolExecutor(3);
        this.syncTaskFactory = factory.createSyncTaskFactory();
    }

    @Override
    public void run() {
        while (true) {
            // The queue's iterator is weakly consistent, so a task added by another thread during
            // this pass may not be seen; the isEmpty check below picks up any such task.
            Iterator<PriorityTask> itr = taskQueue.iterator();
            while (itr.hasNext()) {
                PriorityTask task = itr.next();
                startTask(task);
                itr.remove();
            }
            synchronized (this) {
                try {
                    // This emptiness check holds the same lock that the enqueuing methods hold
                    // around notify, so no task is missed: it is either seen here, or its notify
                    // arrives after wait has begun.
                    if (taskQueue.isEmpty()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // WAKE UP CALL
                }
            }
        }
    }

    public synchronized void runSync(boolean fromSignIn) {
        uiMessenger.sendMessage(SystemEvent.SYNC_COMPLETE);
        notify();
    }

    private synchronized void onSyncComplete(Map<EventKey, Object> params) {
        cleanUpSync();
    }

    private synchronized void cleanUpSync() {
        dismissNotification();
        recursiveCount = 0;
        uiMessenger.sendMessage(SystemEvent.SYNC_COMPLETE);
        notify();
    }

    public synchronized void cancelSyncAndClear() {
        syncing = false;
        // Running tasks are cancelled and the queue emptied before the cleanup task is added, so
        // cleanup is the only work left queued.
        stopSyncRunner();
        taskQueue.clear();
        taskQueue.add(syncTaskFactory.getCleanupTask());
        notify();
    }

    public synchronized void removeAdverts(List<String> ids) {
        taskQueue.add(syncTaskFactory.getRemoveAdvertsTask(ids, uiMessenger));
        notify();
    }

    public synchronized void saveAdvert(String id) {
        taskQueue.add(syncTaskFactory.getSaveAdvertTask(id, uiMessenger));
        notify();
    }

    public synchronized void removeSearch(List<Integer> ids) {
        taskQueue.add(syncTaskFactory.getRemoveSavedSearchTask(ids, uiMessenger));
        notify();
    }

    public synchronized void saveSearch(SavedSearch search) {
        taskQueue.add(syncTaskFactory.getSaveSearchTask(search, uiMessenger));
        notify();
    }

    public synchronized void updateSavedSearch(SavedSearch search) {
        taskQueue.add(syncTaskFactory.getUpdateSavedSearchTask(search, uiMessenger));
        notify();
    }

    public synchronized void getSyncedAdverts() {
        // The garage is kept on the device only, so its synced adverts are the saved ones.
        getSavedAdverts();
    }

    public synchronized void getSyncedSearches(Channel channel) {
        if (!syncing) {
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
        // While a sync is in progress, requests for stored data are dropped rather than queued.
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
        for (Map.Entry<TaskKey, Future<Boolean>> e : runningTasks.entrySet()) {
            e.getValue().cancel(true);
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
    public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
        // onEvent is not synchronized itself, but both handlers it calls are.
        switch (event) {
            case FINISH_GARAGE_SYNC:
                onSyncComplete(params);
                break;
            case SYNC_CLEANUP_COMPLETE:
                cleanUpSync();
                break;
            default:
                break;
        }
    }

    private synchronized void startTask(PriorityTask task) {
        // A new task with the same key replaces the one still running
        if (runningTasks.containsKey(task.getTaskKey())) {
            // cancel(true) interrupts the older task if it has started; a task that has already
            // finished is unaffected.
            runningTasks.get(task.getTaskKey()).cancel(true);
        }

        // Tasks without a key are submitted but not tracked, so neither a later task nor
        // stopSyncRunner can cancel them.
        Future future = taskPoolExecutor.submit(task);
        if (task.getTaskKey() != null) {
            runningTasks.put(task.getTaskKey(), future);
        }
    }
}
