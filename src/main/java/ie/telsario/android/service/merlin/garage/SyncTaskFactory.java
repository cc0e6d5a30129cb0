/*
 * Builds the prioritised tasks that the garage runner queues, wiring each one to the saved-search
 * or vehicle DAO taken from a single GlobalResourceProvider created at construction. Tasks that
 * answer a caller receive that caller's ProxyMessenger. The cleanup and full-sync tasks instead
 * get a fresh messenger from the ApplicationObjectFactory. Each getter builds a new task instance,
 * so tasks share nothing except the provider and its table factory.
 */
package ie.telsario.android.service.merlin.garage;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.merlin.garage.search.DeleteSavedSearchTask;
import ie.telsario.android.service.merlin.garage.search.GetSavedSearchesTask;
import ie.telsario.android.service.merlin.garage.search.SaveSearchToDatabaseTask;
import ie.telsario.android.service.merlin.garage.search.UpdateSavedSearchTask;
import ie.telsario.android.service.merlin.garage.sync.SyncGarageTask;
import ie.telsario.android.service.merlin.garage.vehicle.CleanupGarageTask;
import ie.telsario.android.service.merlin.garage.vehicle.DeleteVehiclesTask;
import ie.telsario.android.service.merlin.garage.vehicle.GetSavedVehiclesTask;
import ie.telsario.android.service.merlin.garage.vehicle.SaveVehicleDelegate;
import ie.telsario.android.service.merlin.garage.vehicle.SaveVehicleTask;
import ie.telsario.android.service.merlin.network.PriorityTask;

import java.util.List;

/**
 * Implementation of concrete task factory
 */
public class SyncTaskFactory {

    /**
     * Created once in the constructor from the factory; every DAO handed to the tasks comes from
     * its table factory.
     */
    private final GlobalResourceProvider provider;
    /**
     * Kept for objects that are created on each call: messengers, the full-sync task factory and
     * Android resources.
     */
    private ApplicationObjectFactory factory;

    public SyncTaskFactory(ApplicationObjectFactory factory) {
        this.factory = factory;
        this.provider = factory.createGlobalResourceProvider();
    }

    public PriorityTask getSaveSearchTask(SavedSearch search, ProxyMessenger messenger) {
        // The false flag marks the search as saved by the user rather than copied from the cloud,
        // so the task replies with its new id or a database error.
        return new SaveSearchToDatabaseTask(messenger,
                search,
                provider.getTableFactory().getSavedSearchDAO(),
                false);
    }

    public PriorityTask getSyncSavedSearchesTask(Channel channel, ProxyMessenger messenger) {
        return null;
    }

    public PriorityTask getSyncVehiclesTask(ProxyMessenger messenger) {
        return null;
    }

    public PriorityTask getRemoveSavedSearchTask(List<Integer> ids, ProxyMessenger messenger) {
        return new DeleteSavedSearchTask(messenger,
                ids,
                provider.getTableFactory().getSavedSearchDAO());
    }

    public PriorityTask getUpdateSavedSearchTask(SavedSearch search, ProxyMessenger messenger) {
        return new UpdateSavedSearchTask(messenger, search, provider.getTableFactory().getSavedSearchDAO());
    }

    public PriorityTask getSavedSearchesTask(Channel channel, ProxyMessenger messenger) {
        return new GetSavedSearchesTask(messenger,
                provider.getTableFactory().getSavedSearchDAO(),
                channel);
    }

    public PriorityTask getSavedVehiclesTask(ProxyMessenger messenger) {
        return new GetSavedVehiclesTask(messenger,
                provider.getTableFactory().getVehicleDAO());
    }

    public PriorityTask getCleanupTask() {
        // Gets its own messenger rather than a caller's, and receives the whole table factory
        // rather than a single DAO.
        return new CleanupGarageTask(factory.createProxyMessenger(), provider.getTableFactory());
    }

    public PriorityTask getGarageSyncTask(boolean fromSignIn) {
        // fromSignIn travels through to the finish event, so listeners can tell a sign-in sync
        // from any other.
        return new SyncGarageTask(factory.createFullSyncTaskFactory(),
                factory.createProxyMessenger(),
                fromSignIn);
    }

    public PriorityTask getSaveAdvertTask(String id, ProxyMessenger messenger) {
        // Unlike the other vehicle tasks, this one receives the whole provider plus Android
        // resources and a new SaveVehicleDelegate for each task.
        return new SaveVehicleTask(id,
                provider,
                factory.createAndroidResources(),
                messenger,
                new SaveVehicleDelegate());
    }

    public PriorityTask getRemoveAdvertsTask(List<String> ids, ProxyMessenger messenger) {
        return new DeleteVehiclesTask(ids,
                provider.getTableFactory().getVehicleDAO(),
                messenger);
    }
}
