/*
 * Keeps five shared objects in final fields, set once by the constructor, and returns three of
 * them through getters. Because the fields never change, every caller of a getter gets the same
 * instance.
 */
package ie.telsario.android;

import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.merlin.network.MerlinClient;

/**
 * Hands the shared clients and tables to the tasks that need them, all built once by the application.
 */
public class GlobalResourceProvider {

    private final MerlinClient merlinClient;
    private final AppPreferences applicationPreferences;
    private final AutotraderHttpClient httpClient;
    private final DatabaseTableFactory tableFactory;
    private final EventBus eventBus;

    /**
     * Each argument is stored exactly as given, with no null checks. A null passed here comes back
     * later from its getter.
     */
    public GlobalResourceProvider(MerlinClient merlinClient, AppPreferences applicationPreferences,
                                  AutotraderHttpClient httpClient, DatabaseTableFactory tableFactory,
                                  EventBus eventBus) {
        this.merlinClient = merlinClient;
        this.applicationPreferences = applicationPreferences;
        this.httpClient = httpClient;
        this.tableFactory = tableFactory;
        this.eventBus = eventBus;
    }

    /**
     * This is the same client instance for every task that asks.
     */
    public MerlinClient getMerlinClient() {
        return merlinClient;
    }

    public AutotraderHttpClient getHttpClient() {
        return httpClient;
    }

    public DatabaseTableFactory getTableFactory() {
        return tableFactory;
    }
}
