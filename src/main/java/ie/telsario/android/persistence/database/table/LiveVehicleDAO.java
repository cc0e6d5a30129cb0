/*
 * Stores saved vehicle adverts in the SQLite table "vehicle" and tracks, for each advert, whether
 * its row still has to be pushed to or deleted from the cloud. save and updateAsDeleted first read
 * the current row state, through getVehicleRecord or getVehicleIdsBySyncStatus, and then choose
 * between insert, update, delete or leaving the row as it is. Whole-vehicle reads go through
 * FETCH_COLUMNS and createVehicleFromCursor, and the user-facing reads hide rows flagged DELETED.
 * getVehiclesThatNeedPushingToCloud and getVehiclesThatNeedDeletingFromCloud select rows by status
 * for syncing, while updateAsSynced, deleteExcept and isFullySynced settle or check that state.
 * All SQL goes through the ATDatabaseHelper passed to the constructor.
 */
package ie.telsario.android.persistence.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.BaseColumns;

import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.persistence.Column;
import ie.telsario.android.persistence.Ordered;
import ie.telsario.android.persistence.SyncTable;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.persistence.database.ATDatabaseHelper;
import ie.telsario.android.util.SQLiteDatabaseHelper;
import ie.telsario.android.util.TMGLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LiveVehicleDAO implements VehicleDAO, BaseColumns {

    public static final String TABLE_NAME = "vehicle";

    /**
     * Schema of the table: each Column pairs a name with its SQLite type, and IMAGE_DATA is the
     * only BLOB. The list is public and filled once in the static block below, so a new field
     * added here must also go into FETCH_COLUMNS, save and createVehicleFromCursor if it is to
     * round-trip.
     */
    public static final List<Column> COLUMNS = new ArrayList<>();

    private static final String DATE_ADDED = "dateAdded";
    private static final String ADVERT_ID = "advertId";
    private static final String TITLE = "advertTitle";
    private static final String MAKE = "advertMake";
    private static final String MODEL = "advertModel";
    private static final String BODY_TYPE = "advertBodyType";
    private static final String PRICE = "advertPrice";
    private static final String DEALER_ID = "dealerId";
    private static final String FPA_JSON = "fpaJson";
    private static final String VERSION = "advertVersionNumber";
    private static final String IMAGE_DATA = "imageData";
    private static final String IMAGE_URL = "imagePath";
    private static final String EXPIRED = "expired";
    private static final String CHANNEL = "channel";
    private static final String SYNC_STATUS = "syncStatus";
    private static final String VEHICLE_PRICE_EXTRA = "vehiclePriceExtra";
    private static final String EXPIRY_UPDATED = "expiryUpdated";

    static {
        COLUMNS.add(new Column(DATE_ADDED, "INTEGER", false));
        COLUMNS.add(new Column(ADVERT_ID, "TEXT", false));
        COLUMNS.add(new Column(TITLE, "TEXT", false));
        COLUMNS.add(new Column(MAKE, "TEXT", false));
        COLUMNS.add(new Column(MODEL, "TEXT", false));
        COLUMNS.add(new Column(BODY_TYPE, "TEXT", true));
        COLUMNS.add(new Column(PRICE, "TEXT", false));
        COLUMNS.add(new Column(DEALER_ID, "TEXT", true));
        COLUMNS.add(new Column(FPA_JSON, "TEXT", true));
        COLUMNS.add(new Column(VERSION, "INTEGER", true));
        COLUMNS.add(new Column(IMAGE_DATA, "BLOB", true));
        COLUMNS.add(new Column(IMAGE_URL, "TEXT", true));
        COLUMNS.add(new Column(EXPIRED, "INTEGER", false));
        COLUMNS.add(new Column(CHANNEL, "TEXT", false));
        COLUMNS.add(new Column(SYNC_STATUS, "INTEGER", false));
        COLUMNS.add(new Column(VEHICLE_PRICE_EXTRA, "TEXT", true));
        COLUMNS.add(new Column(EXPIRY_UPDATED, "INTEGER", false));
    }

    /**
     * Columns read back for whole vehicles. Unlike COLUMNS it adds _ID and leaves out IMAGE_DATA,
     * so list reads never load image blobs and getImageData is the only read of them.
     */
    private static final List<String> FETCH_COLUMNS = new ArrayList<>();
    static {
        FETCH_COLUMNS.add(_ID);
        FETCH_COLUMNS.add(DATE_ADDED);
        FETCH_COLUMNS.add(ADVERT_ID);
        FETCH_COLUMNS.add(TITLE);
        FETCH_COLUMNS.add(MAKE);
        FETCH_COLUMNS.add(MODEL);
        FETCH_COLUMNS.add(BODY_TYPE);
        FETCH_COLUMNS.add(PRICE);
        FETCH_COLUMNS.add(DEALER_ID);
        FETCH_COLUMNS.add(FPA_JSON);
        FETCH_COLUMNS.add(VERSION);
        FETCH_COLUMNS.add(IMAGE_URL);
        FETCH_COLUMNS.add(EXPIRED);
        FETCH_COLUMNS.add(CHANNEL);
        FETCH_COLUMNS.add(SYNC_STATUS);
        FETCH_COLUMNS.add(VEHICLE_PRICE_EXTRA);
        FETCH_COLUMNS.add(EXPIRY_UPDATED);
    }

    private final ATDatabaseHelper dbHelper;

    public LiveVehicleDAO(ATDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Sync status values: 0 = synced, 1 = needs deleting from cloud, 2 = needs pushing to cloud
    @Override
    public long save(SavedVehicle savedVehicle, boolean isSyncPull) {
        // The lookup comes first because the branch taken depends on whether a row exists, its
        // status and its stored version. The method returns what insert or dbHelper.update
        // returns, or RECORD_EXISTS when nothing is written.
        VehicleRecord vehicleRecord = getVehicleRecord(savedVehicle);

        // A row flagged deleted is revived by a user save only by setting its status back to
        // SAVED; its other columns keep their old values even if savedVehicle carries new data.
        if (vehicleRecord.isDeleted) {
            //A vehicle deleted locally is not restored by a sync pull
            if (isSyncPull) {
                return ATDatabaseHelper.RECORD_EXISTS;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(SYNC_STATUS, SyncTable.SAVED);
            return dbHelper.update(TABLE_NAME, contentValues, ADVERT_ID + " = ?", savedVehicle.getAdvertId());
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(DATE_ADDED, savedVehicle.getDateAdded().getTime());
        contentValues.put(ADVERT_ID, savedVehicle.getAdvertId());
        contentValues.put(TITLE, savedVehicle.getTitle());
        contentValues.put(MAKE, savedVehicle.getMake());
        contentValues.put(MODEL, savedVehicle.getModel());
        contentValues.put(BODY_TYPE, savedVehicle.getBodyType());
        contentValues.put(PRICE, savedVehicle.getPrice());
        contentValues.put(DEALER_ID, savedVehicle.getDealerId());
        contentValues.put(FPA_JSON, savedVehicle.getFpaJson());
        contentValues.put(VERSION, savedVehicle.getVersion());
        contentValues.put(IMAGE_DATA, savedVehicle.getImage());
        contentValues.put(IMAGE_URL, savedVehicle.getImageUrl());
        contentValues.put(EXPIRED, savedVehicle.isExpired() ? 1 : 0);
        contentValues.put(CHANNEL, savedVehicle.getChannel().toString());
        // A pulled row already matches the cloud, so it starts as SYNCED; a local save still has
        // to be pushed, so it starts as SAVED.
        contentValues.put(SYNC_STATUS, isSyncPull
                ? SyncTable.SYNCED
                : SyncTable.SAVED);
        contentValues.put(VEHICLE_PRICE_EXTRA, savedVehicle.getVehiclePriceExtra());

        //If it's the first update we done yet save the date as added as the last
        //expiry check
        if (savedVehicle.getExpiryStatusChecked() == null) {
            contentValues.put(EXPIRY_UPDATED, savedVehicle.getDateAdded().getTime());
        }
        else {
            contentValues.put(EXPIRY_UPDATED, savedVehicle.getExpiryStatusChecked().getTime());
        }

        // Three outcomes: no row means insert, a row whose stored version differs is overwritten
        // in full, and a row with the same version is left untouched with RECORD_EXISTS returned,
        // so a repeat save with the same version does not change its sync status either.
        if (vehicleRecord.isNew) {
            return insert(contentValues);
        } else {
            if (vehicleRecord.isNewVersion) {
                // The advert id is the match key in the WHERE clause, so it is dropped from the
                // values rather than written again.
                contentValues.remove(ADVERT_ID);
                return dbHelper.update(TABLE_NAME, contentValues, ADVERT_ID + " = ?", savedVehicle.getAdvertId());
            } else {
                return ATDatabaseHelper.RECORD_EXISTS;
            }
        }
    }

    /**
     * Reads only the version and sync status of the row with this advert id. If several rows share
     * the id, ordering by DATE_ADDED ascending lets the oldest one decide. With no row the record
     * keeps its defaults. The cursor is closed in finally even when fetch or a read throws.
     */
    private VehicleRecord getVehicleRecord(SavedVehicle savedVehicle) {
        Cursor cursor = null;
        VehicleRecord vehicleRecord = new VehicleRecord();

        List<QueryParameter> params = Arrays.asList(new QueryParameter(ADVERT_ID, savedVehicle.getAdvertId(), QueryParameter.Comparator.EQUAL));

        try {
            cursor = dbHelper.fetch(TABLE_NAME, Arrays.asList(VERSION, SYNC_STATUS), params, new Ordered(DATE_ADDED, "ASC"));

            if (null != cursor && cursor.moveToFirst()) {
                long version = SQLiteDatabaseHelper.getLong(VERSION, cursor);
                int syncStatus = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                vehicleRecord.isNew = false;
                vehicleRecord.isDeleted = syncStatus == SyncTable.DELETED;
                // Any difference counts, older or newer: a stored 3 against an incoming 4 or 2
                // both set isNewVersion.
                vehicleRecord.isNewVersion = !(version == savedVehicle.getVersion());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return vehicleRecord;
    }

    /**
     * Only SQLException is caught; it is logged with the advert id and turned into
     * DATABASE_EXCEPTION, so save returns a code instead of throwing.
     */
    private long insert(ContentValues contentValues) {
        try {
            return dbHelper.insert(TABLE_NAME, contentValues);
        } catch (SQLException ex) {
            TMGLog.e("FAILED TO SAVE ADVERT => " + contentValues.get(ADVERT_ID) + ": " + ex.getMessage());
        }

        return ATDatabaseHelper.DATABASE_EXCEPTION;
    }

    @Override
    public int delete(String advertId) {
        return dbHelper.delete(TABLE_NAME, ADVERT_ID + " = ?", advertId);
    }

    @Override
    public void deleteExcept(String[] advertIds) {
        // Rows still waiting to be pushed (status SAVED) are kept even when their id is not in
        // advertIds, so unsent local saves survive.
        QueryParameter neededSync = new QueryParameter(SYNC_STATUS, SyncTable.SAVED, QueryParameter.Comparator.NOT_EQUAL);
        // Builds one placeholder per id: a char array of length n-1 holds n-1 NUL chars, each
        // replaced by "?,", and a final "?" is appended, so three ids give "NOT IN (?,?,?)". An
        // empty array makes the length -1 and throws NegativeArraySizeException before any query
        // runs.
        String selectionClause = ADVERT_ID + " NOT IN (" + new String(new char[advertIds.length - 1]).replace("\0", "?,") + "?)"
                + " AND " + neededSync.getQueryString();

        dbHelper.delete(TABLE_NAME, selectionClause, advertIds);
    }

    @Override
    public void updateAsSynced(String advertId) {
        // Only the status column changes, for every row with this advert id; the other columns
        // stay as they are.
        ContentValues contentValues = new ContentValues();
        contentValues.put(SYNC_STATUS, SyncTable.SYNCED);

        dbHelper.update(TABLE_NAME, contentValues, ADVERT_ID + " = ?", advertId);
    }

    @Override
    public void updateAsDeleted(List<String> advertIds) {
        // Ids whose row is SYNCED exist in the cloud, so their rows are kept and flagged DELETED
        // for a later cloud delete.
        List<String> needToBeMarkedDeleted = new ArrayList<>(advertIds);
        needToBeMarkedDeleted.retainAll(getVehicleIdsBySyncStatus(SyncTable.SYNCED));

        // Ids with status 2, or with no row, are removed straight away because the cloud holds no
        // copy to delete. Ids already at status 1 stay marked until the cloud delete runs.
        List<String> canBeDeleted = new ArrayList<>(advertIds);
        canBeDeleted.removeAll(needToBeMarkedDeleted);
        // Each call to getVehicleIdsBySyncStatus scans the whole table, so this method reads it
        // twice.
        canBeDeleted.removeAll(getVehicleIdsBySyncStatus(SyncTable.DELETED));

        if (!needToBeMarkedDeleted.isEmpty()) {
            ContentValues updateParams = new ContentValues();
            updateParams.put(SYNC_STATUS, SyncTable.DELETED);

            String[] ids = new String[needToBeMarkedDeleted.size()];
            ids = needToBeMarkedDeleted.toArray(ids);

            // Same placeholder build as deleteExcept, so two ids give "IN (?,?)". The isEmpty
            // guard above keeps the array size from going negative.
            String selectionClause = ADVERT_ID + " IN (" + new String(new char[ids.length - 1]).replace("\0", "?,") + "?)";

            dbHelper.update(TABLE_NAME, updateParams, selectionClause, ids);
        }

        if (!canBeDeleted.isEmpty()) {
            String[] ids = new String[canBeDeleted.size()];
            ids = canBeDeleted.toArray(ids);

            String selectionClause = ADVERT_ID + " IN (" + new String(new char[ids.length - 1]).replace("\0", "?,") + "?)";

            dbHelper.delete(TABLE_NAME, selectionClause, ids);
        }
    }

    @Override
    public byte[] getImageData(String advertId) {
        // Returns the blob of the first row matching advertId, or null when no row matches. Rows
        // flagged DELETED are not filtered here, unlike in getVehicleById.
        Cursor cursor = null;
        byte[] imageData = null;

        try {
            List<QueryParameter> params = Arrays.asList(new QueryParameter(ADVERT_ID, advertId, QueryParameter.Comparator.EQUAL));

            cursor = dbHelper.fetch(TABLE_NAME, Arrays.asList(IMAGE_DATA), params, null);

            if (null != cursor && cursor.moveToFirst()) {
                imageData = SQLiteDatabaseHelper.getBlob(IMAGE_DATA, cursor);
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return imageData;
    }

    @Override
    public SavedVehicle getVehicleById(String advertId) {
        // Returns null both when no row has this id and when the row is flagged DELETED, so
        // callers see a locally deleted vehicle as absent.
        Cursor cursor = null;
        SavedVehicle vehicle = null;

        try {
            List<QueryParameter> params = Arrays.asList(new QueryParameter(ADVERT_ID, advertId, QueryParameter.Comparator.EQUAL));

            cursor = dbHelper.fetch(TABLE_NAME, FETCH_COLUMNS, params, null);

            if (null != cursor && cursor.moveToFirst()) {
                int syncStatus = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                if (syncStatus != SyncTable.DELETED) {
                    vehicle = createVehicleFromCursor(cursor);
                }
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return vehicle;
    }

    @Override
    public List<SavedVehicle> getVehicles() {
        // Lists vehicles oldest first by DATE_ADDED and skips rows flagged DELETED; an empty table
        // gives an empty list, not null. The list is final so the anonymous callback can add to
        // it.
        final List<SavedVehicle> vehicles = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = dbHelper.fetchInOrder(TABLE_NAME, FETCH_COLUMNS, new Ordered(DATE_ADDED, "ASC"));

            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    int syncStatus = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                    if (syncStatus != SyncTable.DELETED) {
                        SavedVehicle savedVehicle = createVehicleFromCursor(cursor);
                        vehicles.add(savedVehicle);
                    }
                }
            });

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return vehicles;
    }

    @Override
    public List<SavedVehicle> getVehiclesThatNeedPushingToCloud() {
        return getVehiclesBySyncStatus(SyncTable.SAVED);
    }

    @Override
    public List<SavedVehicle> getVehiclesThatNeedDeletingFromCloud() {
        return getVehiclesBySyncStatus(SyncTable.DELETED);
    }

    /**
     * Reads every row with no WHERE clause or ordering and keeps those whose status equals status,
     * filtering in Java rather than in SQL. It serves both cloud queues, so it returns DELETED
     * rows that getVehicles hides.
     */
    private List<SavedVehicle> getVehiclesBySyncStatus(final int status) {
        final List<SavedVehicle> vehicles = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = dbHelper.fetch(TABLE_NAME, FETCH_COLUMNS, null, null);

            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    int syncStatus = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                    if (syncStatus == status) {
                        SavedVehicle savedVehicle = createVehicleFromCursor(cursor);
                        vehicles.add(savedVehicle);
                    }
                }
            });

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return vehicles;
    }


    /**
     * Same full-table scan as getVehiclesBySyncStatus, but it collects only advert ids, which
     * updateAsDeleted uses in its list set operations.
     */
    private List<String> getVehicleIdsBySyncStatus(final int status) {
        final List<String> ids = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = dbHelper.fetch(TABLE_NAME, FETCH_COLUMNS, null, null);

            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    int syncStatus = SQLiteDatabaseHelper.getInt(SYNC_STATUS, cursor);

                    if (syncStatus == status) {
                        String id = SQLiteDatabaseHelper.getString(ADVERT_ID, cursor);
                        ids.add(id);
                    }
                }
            });

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Builds a SavedVehicle from the current cursor row, so the cursor must hold the FETCH_COLUMNS
     * columns. The image bytes are never set, because IMAGE_DATA is not among them.
     */
    private SavedVehicle createVehicleFromCursor(Cursor cursor) {
        String id = SQLiteDatabaseHelper.getString(ADVERT_ID, cursor);
        String title = SQLiteDatabaseHelper.getString(TITLE, cursor);
        String price = SQLiteDatabaseHelper.getString(PRICE, cursor);
        String make = SQLiteDatabaseHelper.getString(MAKE, cursor);
        String model = SQLiteDatabaseHelper.getString(MODEL, cursor);
        String channel = SQLiteDatabaseHelper.getString(CHANNEL, cursor);
        String bodyType = SQLiteDatabaseHelper.getString(BODY_TYPE, cursor);
        String fpaJson = SQLiteDatabaseHelper.getString(FPA_JSON, cursor);
        String dealerId = SQLiteDatabaseHelper.getString(DEALER_ID, cursor);
        long version = SQLiteDatabaseHelper.getLong(VERSION, cursor);
        String imageUrl = SQLiteDatabaseHelper.getString(IMAGE_URL, cursor);
        int expiry = SQLiteDatabaseHelper.getInt(EXPIRED, cursor);
        long dateAdded = SQLiteDatabaseHelper.getLong(DATE_ADDED, cursor);
        String extraPrice = SQLiteDatabaseHelper.getString(VEHICLE_PRICE_EXTRA, cursor);
        long expiryUpdated = SQLiteDatabaseHelper.getLong(EXPIRY_UPDATED, cursor);

        SavedVehicle savedVehicle = new SavedVehicle();
        savedVehicle.setAdvertId(id);
        savedVehicle.setChannel(channel);
        savedVehicle.setImageUrl(imageUrl);
        savedVehicle.setTitle(title);
        savedVehicle.setPrice(price);
        savedVehicle.setMake(make);
        savedVehicle.setModel(model);
        savedVehicle.setBodyType(bodyType);
        savedVehicle.setFpaJson(fpaJson);
        savedVehicle.setDealerId(dealerId);
        savedVehicle.setVersion(version);
        // Any stored value other than 1 reads as not expired; save writes only 1 or 0.
        savedVehicle.setExpired(expiry == 1);
        savedVehicle.setDateAdded(new Date(dateAdded));
        savedVehicle.setVehiclePriceExtra(extraPrice);
        // EXPIRY_UPDATED is always written by save, so a vehicle read here always has a non-null
        // check date, and a later save keeps it instead of falling back to DATE_ADDED.
        savedVehicle.setExpiryStatusChecked(new Date(expiryUpdated));

        return savedVehicle;
    }

    @Override
    public void deleteAll() {
        // Removes rows of every sync status, including those not yet pushed to or deleted from the
        // cloud.
        dbHelper.deleteAll(TABLE_NAME);
        dbHelper.resetRowCount(TABLE_NAME);
    }

    @Override
    public boolean isFullySynced() {
        // Counts rows whose status is anything other than SYNCED. Zero means no pending push or
        // cloud delete, and an empty table also returns true.
        List<QueryParameter> params = Arrays.asList(
                new QueryParameter(SYNC_STATUS, SyncTable.SYNCED, QueryParameter.Comparator.NOT_EQUAL)
        );

        long count = dbHelper.count(TABLE_NAME, params);

        return count == 0;
    }

    /**
     * Result of getVehicleRecord. The defaults describe an advert with no row, and the lookup
     * changes them only when a row is found.
     */
    private static class VehicleRecord {
        private boolean isNew = true;
        private boolean isDeleted = false;
        private boolean isNewVersion = false;
    }
}
