/*
 * Declares storage for saved searches along with the bookkeeping used to sync them with a cloud
 * copy. Local saves, updates and deletions are queried back as searches needing push, update or
 * deletion. updateAsSynced then marks a search as synced, and isFullySynced reports whether any
 * work is left.
 */
package ie.telsario.android.persistence;

import com.google.gson.Gson;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;

import java.util.List;

public interface SavedSearchDAO {

    public long save(SavedSearch search, boolean freshSync);

    public void update(SavedSearch savedSearch);

    public long updateAlerts(SavedSearch savedSearch);

    public void updateAsSynced(int savedSearchId);

    public int delete(int savedSearchId);

    public void deleteAll();

    public boolean isUnique(String searchName);

    public void deleteSyncedSearches();

    public void updateAsDeleted(List<Integer> savedSearchIds);

    public List<SavedSearch> getSavedSearchesThatNeedPushingToCloud();

    public List<SavedSearch> getSavedSearchesThatNeedUpdatingOnTheCloud();

    public List<SavedSearch> getSavedSearchesThatNeedDeletingFromCloud();

    public List<SavedSearch> getSavedSearches(Channel channel);

    public Gson getGson();

    boolean isFullySynced();

}
