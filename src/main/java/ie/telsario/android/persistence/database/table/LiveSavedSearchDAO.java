/*
 * Stores the user's saved searches in SQLite and tracks a sync status on each row that decides
 * what must be sent to the cloud. Local changes move a row's status: save inserts new searches as
 * synced or saved, updateAlerts marks synced rows as updated, and updateAsDeleted either flags
 * rows for remote deletion or removes them outright. The getSavedSearchesThatNeed methods read
 * rows by status so a sync process can act on them, after which updateAsSynced marks a row done.
 * Search criteria are kept as a Gson-encoded map in SEARCH_DATA and rebuilt when rows are read;
 * rows flagged deleted are hidden from getSavedSearches and isUnique.
 */
package ie.telsario.android.persistence.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.persistence.Column;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.persistence.SyncTable;
import ie.telsario.android.persistence.database.ATDatabaseHelper;
import ie.telsario.android.service.parser.json.gson.GsonSavedSearch;
import ie.telsario.android.util.SQLiteDatabaseHelper;
import ie.telsario.android.util.TMGLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Live implementation of SavedSearchDAO
 */
public class LiveSavedSearchDAO implements SavedSearchDAO, BaseColumns {

    public static final String TABLE_NAME = "savedSearch";

    private static final String CLOUD_ID = "cloudId";
    private static final String NAME = "name";
    private static final String CHANNEL = "channel";
    private static final String SEARCH_DATA = "searchData";
    private static final String SYNC_STATUS = "syncStatus";
    private static final String ALERT = "alert";

    public static final List<Column> COLUMNS = new ArrayList<>();

    static {
        COLUMNS.add(new Column(CLOUD_ID, "TEXT", true));
        COLUMNS.add(new Column(NAME, "TEXT", false));
        COLUMNS.add(new Column(CHANNEL, "TEXT", false));
        COLUMNS.add(new Column(SEARCH_DATA, "TEXT", false));
        COLUMNS.add(new Column(SYNC_STATUS, "TEXT", false));
        COLUMNS.add(new Column(ALERT, "INTEGER", false));
    }

    /**
     * Shared Gson used to encode and decode search data; getGson hands out this same instance.
     */
    private final Gson gson;
    private final ATDatabaseHelper dbHelper;

    /**
     * Constructor.
     *
     * @param gson The instance's Gson parser.
     * @param dbHelper The instance's database helper.
     */
    public LiveSavedSearchDAO(Gson gson, ATDatabaseHelper dbHelper) {
        this.gson = gson;
        this.dbHelper = dbHelper;
    }

    @Override
    public long save(SavedSearch search, boolean synced) {
        // Stays DATABASE_EXCEPTION only when the insert throws; the other branches overwrite it.
        long result = ATDatabaseHelper.DATABASE_EXCEPTION;

        // Newness is judged by cloud id, while the update branch below targets the row by its
        // database id.
        if (isNewRecord(search.getCloudId())) {
            String jsonSearchData = searchParamsToString(search.getSearchCriteria());

            ContentValues values = new ContentValues();
            values.put(CLOUD_ID, search.getCloudId());
            values.put(CHANNEL, search.getChannel().getPluralisedName());
            values.put(NAME, search.getName());
            values.put(SEARCH_DATA, jsonSearchData);
            // A search that came from the cloud starts as synced; a locally created one starts as
            // saved, so getSavedSearchesThatNeedPushingToCloud picks it up.
            values.put(SYNC_STATUS, synced ? SyncTable.SYNCED : SyncTable.SAVED);
            values.put(ALERT, search.isAlert() ? 1 : 0);

            try {
                result = dbHelper.insert(TABLE_NAME, values);
            } catch (SQLException e) {
                TMGLog.e("FAILED TO SAVE SEARCH => " + search.getName() + ": " + e.getMessage());
            }
        } else if (!synced){
            ContentValues values = new ContentValues();
            values.put(SYNC_STATUS, SyncTable.SAVED);
            result = dbHelper.update(TABLE_NAME, values, _ID + " = ?", String.valueOf(search.getDbId()));
        } else {
            // Already stored and coming from a sync, so nothing is written.
            result = ATDatabaseHelper.RECORD_EXISTS;
        }

        return result;
    }

    /**
     * Any row with the same cloud id, whatever its status, makes the record count as not new.
     */
    private boolean isNewRecord(String cloudId) {
        List<QueryParameter> parameters = Arrays.asList(
                new QueryParameter(CLOUD_ID, cloudId, QueryParameter.Comparator.EQUAL));

        return !dbHelper.recordExists(TABLE_NAME, parameters);
    }

    @Override
    public boolean isUnique(String name) {

        // Rows flagged deleted are ignored, so a name can be reused while its old search waits for
        // remote deletion.
        List<QueryParameter> parameters = Arrays.asList(
                new QueryParameter(NAME, name, QueryParameter.Comparator.EQUAL),
                new QueryParameter(SYNC_STATUS, SyncTable.DELETED, QueryParameter.Comparator.NOT_EQUAL));

        return dbHelper.count(TABLE_NAME, parameters) == 0;
    }

    @Override
    public long updateAlerts(SavedSearch search) {

        ContentValues values = new ContentValues();
        // Status 3 flags a synced search for getSavedSearchesThatNeedUpdatingOnTheCloud; searches
        // waiting to be pushed or deleted keep their status.
        values.put(ALERT, search.isAlert() ? 1 : 0);
        // The alert flag changes whatever the row's status, and this update's return value is what
        // the method returns.
        long result = dbHelper.update(TABLE_NAME, values, _ID + " = ?", String.valueOf(search.getDbId()));
        ContentValues statusValues = new ContentValues();
        statusValues.put(SYNC_STATUS, SyncTable.UPDATED);
        // The second update changes the status only if the row is currently synced; e.g. a row
        // still in saved status stays saved, so it is pushed as new rather than as an update.
        dbHelper.update(TABLE_NAME, statusValues, _ID + " = ? AND " + SYNC_STATUS + " = ?",
                String.valueOf(search.getDbId()), String.valueOf(SyncTable.SYNCED));
        return result;
    }

    @Override
    public List<SavedSearch> getSavedSearches(Channel channel) {

        final List<SavedSearch> savedSearches = new ArrayList<>();
        Cursor cursor = null;

        try {

            // ALL fetches every row; any other channel filters on the plural channel name that
            // save stored.
            if (channel == Channel.ALL) {
                cursor = dbHelper.fetch(TABLE_NAME);
            } else {
                List<QueryParameter> queryParameters = Arrays.asList(
                        new QueryParameter(CHANNEL, channel.getPluralisedName(), QueryParameter.Comparator.EQUAL));
                cursor = dbHelper.fetch(TABLE_NAME, null, queryParameters, null);
            }

            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                public void onRowRetrieved(Cursor cursor) {

                    int syncStatus = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                    // Rows awaiting remote deletion are hidden from the user's list.
                    if (syncStatus != SyncTable.DELETED) {
                        savedSearches.add(createSearchFromCursor(cursor));
                    }
                }
            });

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return savedSearches;
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    @Override
    public List<SavedSearch> getSavedSearchesThatNeedDeletingFromCloud() {
        return getSavedSearchesBySyncStatus(SyncTable.DELETED);
    }

    @Override
    public List<SavedSearch> getSavedSearchesThatNeedUpdatingOnTheCloud() {
        return getSavedSearchesBySyncStatus(SyncTable.UPDATED);
    }

    @Override
    public List<SavedSearch> getSavedSearchesThatNeedPushingToCloud() {
        return getSavedSearchesBySyncStatus(SyncTable.SAVED);
    }

    /**
     * Reads the whole table and filters by status in memory, returning full SavedSearch objects
     * for the sync process.
     */
    private List<SavedSearch> getSavedSearchesBySyncStatus(final int syncStatus) {
        final List<SavedSearch> savedSearches = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = dbHelper.fetch(TABLE_NAME);

            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                public void onRowRetrieved(Cursor cursor) {

                    int status = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                    if (status == syncStatus) {
                        savedSearches.add(createSearchFromCursor(cursor));
                    }
                }
            });

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return savedSearches;
    }

    @Override
    public int delete(int dbId) {
        // Removes the row outright, without flagging it for the cloud as updateAsDeleted does.
        return dbHelper.delete(TABLE_NAME, _ID + " = ?", String.valueOf(dbId));
    }

    private SearchCriteria stringToSearchParams(String jsonSearchData, String channel) {
        SearchCriteria searchCriteria;

        try {
            searchCriteria = SavedSearch.
                    createSearchCriteriaFromSearchDataJson(gson, jsonSearchData, channel);

        } catch (JsonSyntaxException e) {
            TMGLog.e("Error in parsing saved search json: ", e);
            // Bad JSON yields an empty SearchCriteria rather than failing, so one corrupt row does
            // not stop a whole list from loading.
            searchCriteria = new SearchCriteria();
        }

        return searchCriteria;
    }

    private String searchParamsToString(SearchCriteria searchCriteria) {

        String jsonSearchData;

        try {
            Map<String, String> outputSearch = GsonSavedSearch.setupSearchData(searchCriteria);
            jsonSearchData = gson.toJson(outputSearch);

        } catch (JsonSyntaxException e) {
            TMGLog.e("Error in parsing params: ", e);
            // A JsonSyntaxException is logged and the search is still saved, with empty search
            // data.
            jsonSearchData = "";
        }

        return jsonSearchData;
    }

    private SavedSearch createSearchFromCursor(Cursor cursor) {

        int dbId = SQLiteDatabaseHelper.getInt(_ID, cursor);
        String cloudId = SQLiteDatabaseHelper.getString(CLOUD_ID, cursor);
        String name = SQLiteDatabaseHelper.getString(NAME, cursor);
        String searchData = SQLiteDatabaseHelper.getString(SEARCH_DATA, cursor);
        String channel = SQLiteDatabaseHelper.getString(CHANNEL, cursor);
        // Any stored alert value other than 1 reads as false.
        boolean alert = SQLiteDatabaseHelper.getInt(ALERT, cursor) == 1;

        // The channel string is used twice: as the search's channel and to rebuild the criteria
        // from the JSON.
        return new SavedSearch(dbId, cloudId, name, channel, alert, stringToSearchParams(searchData, channel));
    }

    @Override
    public void deleteAll() {
        // Removes every row whatever its sync status, so pending pushes and cloud deletions are
        // dropped too.
        dbHelper.deleteAll(TABLE_NAME);
        dbHelper.resetRowCount(TABLE_NAME);
    }

    @Override
    public void deleteSyncedSearches() {
        // Only synced rows are removed; rows with pending saves, updates or deletions stay so the
        // next sync can still act on them.
        dbHelper.delete(TABLE_NAME, SYNC_STATUS + " = ?", String.valueOf(SyncTable.SYNCED));
    }

    @Override
    public void update(SavedSearch search) {
        // Name and alert change without touching the sync status, so this edit alone does not flag
        // the search for a cloud update.
        ContentValues values = new ContentValues();
        values.put(NAME, search.getName());
        values.put(ALERT, search.isAlert() ? 1 : 0);

        dbHelper.update(TABLE_NAME, values, _ID + " = ?", String.valueOf(search.getDbId()));
    }

    @Override
    public void updateAsSynced(int dbId) {
        ContentValues values = new ContentValues();
        // Ends whatever pending state the row had, including an update or a deletion flag.
        values.put(SYNC_STATUS, SyncTable.SYNCED);
        dbHelper.update(TABLE_NAME, values, _ID + " = ?", String.valueOf(dbId));
    }

    /**
     * Searches already on the cloud (status 0 or 3) are marked 1 so a later sync can delete them
     * remotely, and those already marked 1 stay marked. All others never reached the cloud, so they
     * are removed from the database at once.
     */
    @Override
    public void updateAsDeleted(List<Integer> dbIds) {

        List<String> deleteFromServer = new ArrayList<String>();
        List<String> deleteFromDb = new ArrayList<String>();

        // Ids with synced, updated or deleted status are already known to the cloud; each of the
        // three lookups scans the full table.
        List<Integer> syncedDbIds = getSavedSearchIDsBySyncStatus(SyncTable.SYNCED);
        syncedDbIds.addAll(getSavedSearchIDsBySyncStatus(SyncTable.UPDATED));
        syncedDbIds.addAll(getSavedSearchIDsBySyncStatus(SyncTable.DELETED));

        // Ids not in that list, whether in saved status or absent from the table, go to direct
        // deletion; an absent id simply matches no row.
        for (Integer idToDelete : dbIds) {
            if (syncedDbIds.contains(idToDelete)) {
                deleteFromServer.add(String.valueOf(idToDelete));
            } else {
                deleteFromDb.add(String.valueOf(idToDelete));
            }
        }

        // This guard matters: with no ids, args.length-1 would be -1 and creating the char array
        // would throw.
        if (!deleteFromServer.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put(SYNC_STATUS, SyncTable.DELETED);

            String[] args = deleteFromServer.toArray(new String[deleteFromServer.size()]);
            // Builds one placeholder per id: the args.length-1 NUL chars each become "?," and a
            // final "?" is appended, e.g. three ids give "_id IN (?,?,?)".
            String placeHolders = new String(new char[args.length-1]).replace("\0", "?,");
            String whereClause = _ID + " IN (" + placeHolders + "?)";

            dbHelper.update(TABLE_NAME, values, whereClause, args);
        }

        if (!deleteFromDb.isEmpty()) {
            String[] args = deleteFromDb.toArray(new String[deleteFromDb.size()]);
            // Same placeholder scheme, here deleting rows that never reached the cloud.
            String placeHolders = new String(new char[args.length-1]).replace("\0", "?,");
            String whereClause = _ID + " IN (" + placeHolders + "?)";

            dbHelper.delete(TABLE_NAME, whereClause, args);
        }
    }

    /**
     * Full table scan returning only the database ids of rows whose status matches.
     */
    private List<Integer> getSavedSearchIDsBySyncStatus(final int syncStatus) {

        final List<Integer> ids = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = dbHelper.fetch(TABLE_NAME);

            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                public void onRowRetrieved(Cursor cursor) {

                    int status = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                    if (status == syncStatus) {
                        int id = SQLiteDatabaseHelper.getInt(_ID, cursor);
                        ids.add(id);
                    }
                }
            });

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    @Override
    public boolean isFullySynced() {

        // True only when no row has a status other than synced; an empty table counts as fully
        // synced.
        List<QueryParameter> parameters = Arrays.asList(
            new QueryParameter(SYNC_STATUS, SyncTable.SYNCED, QueryParameter.Comparator.NOT_EQUAL));

        return dbHelper.count(TABLE_NAME, parameters) == 0;
    }
}
