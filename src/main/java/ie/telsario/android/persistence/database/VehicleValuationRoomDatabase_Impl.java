/*
 * Builds the open helper and change tracker for a database whose only table is vehicle_valuation,
 * and hands out a single shared DAO. createOpenHelper wraps a RoomOpenHelper whose delegate
 * creates, drops and checks that table and passes create and open events on to registered
 * callbacks; the configured factory then builds the helper around that callback. onOpen stores the
 * opened database and starts invalidation tracking, and the tracker from createInvalidationTracker
 * watches vehicle_valuation. clearAllTables empties the table in a transaction, then checkpoints
 * and compacts the file.
 */
package ie.telsario.android.persistence.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ie.telsario.android.persistence.VehicleValuationDAO;
import ie.telsario.android.persistence.VehicleValuationDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VehicleValuationRoomDatabase_Impl extends VehicleValuationRoomDatabase {
  private volatile VehicleValuationDAO _vehicleValuationDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version the database is opened at; the two hash strings after the
    // delegate are checked against room_master_table when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, and vehicleValuationId is filled in automatically when inserts
        // leave it out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle_valuation` (`vehicleValuationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `priceWithMileageAdjusted` REAL NOT NULL, `registration` TEXT NOT NULL, `numberOfOwners` INTEGER NOT NULL, `make` TEXT NOT NULL, `model` TEXT NOT NULL, `engineCapacity` REAL NOT NULL, `fuelType` TEXT NOT NULL, `bodyType` TEXT NOT NULL, `transmission` TEXT NOT NULL, `manufactureDate` TEXT NOT NULL, `mileageInKM` INTEGER NOT NULL, `valuationDateTime` TEXT NOT NULL, `jsonBlob` TEXT NOT NULL, `hasBeenSeen` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row, so a rerun overwrites the stored
        // hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de6480eaae90ae3b05d2ebefcab897a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only vehicle_valuation is dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `vehicle_valuation`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the null check skips the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before tracking starts and before the callbacks run, so both see the
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: 15 columns, each NOT NULL (true); only vehicleValuationId has primary
        // key position 1, every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsVehicleValuation = new HashMap<String, TableInfo.Column>(15);
        _columnsVehicleValuation.put("vehicleValuationId", new TableInfo.Column("vehicleValuationId", "INTEGER", true, 1));
        _columnsVehicleValuation.put("priceWithMileageAdjusted", new TableInfo.Column("priceWithMileageAdjusted", "REAL", true, 0));
        _columnsVehicleValuation.put("registration", new TableInfo.Column("registration", "TEXT", true, 0));
        _columnsVehicleValuation.put("numberOfOwners", new TableInfo.Column("numberOfOwners", "INTEGER", true, 0));
        _columnsVehicleValuation.put("make", new TableInfo.Column("make", "TEXT", true, 0));
        _columnsVehicleValuation.put("model", new TableInfo.Column("model", "TEXT", true, 0));
        _columnsVehicleValuation.put("engineCapacity", new TableInfo.Column("engineCapacity", "REAL", true, 0));
        _columnsVehicleValuation.put("fuelType", new TableInfo.Column("fuelType", "TEXT", true, 0));
        _columnsVehicleValuation.put("bodyType", new TableInfo.Column("bodyType", "TEXT", true, 0));
        _columnsVehicleValuation.put("transmission", new TableInfo.Column("transmission", "TEXT", true, 0));
        _columnsVehicleValuation.put("manufactureDate", new TableInfo.Column("manufactureDate", "TEXT", true, 0));
        _columnsVehicleValuation.put("mileageInKM", new TableInfo.Column("mileageInKM", "INTEGER", true, 0));
        _columnsVehicleValuation.put("valuationDateTime", new TableInfo.Column("valuationDateTime", "TEXT", true, 0));
        _columnsVehicleValuation.put("jsonBlob", new TableInfo.Column("jsonBlob", "TEXT", true, 0));
        _columnsVehicleValuation.put("hasBeenSeen", new TableInfo.Column("hasBeenSeen", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicleValuation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicleValuation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicleValuation = new TableInfo("vehicle_valuation", _columnsVehicleValuation, _foreignKeysVehicleValuation, _indicesVehicleValuation);
        // Reads the schema as it is on disk; any difference, such as a missing column or a changed
        // type, throws here at open time rather than failing in a later query.
        final TableInfo _existingVehicleValuation = TableInfo.read(_db, "vehicle_valuation");
        if (! _infoVehicleValuation.equals(_existingVehicleValuation)) {
          throw new IllegalStateException("Migration didn't properly handle vehicle_valuation(ie.telsario.android.domain.valuation.VehicleValuation).\n"
                  + " Expected:\n" + _infoVehicleValuation + "\n"
                  + " Found:\n" + _existingVehicleValuation);
        }
      }
    }, "de6480eaae90ae3b05d2ebefcab897a6", "42620c4c1832c2ce4d4ba361174bd946");
    // The database file name and the callback above come from the configuration that Room was
    // given.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no shadow tables and no views, so the tracker follows
    // only vehicle_valuation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vehicle_valuation");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `vehicle_valuation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run after the transaction ends, even when the delete threw: the checkpoint
      // copies WAL contents into the main file, and VACUUM runs only when no outer transaction is
      // open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VehicleValuationDAO valuationDAO() {
    // Double-checked locking: the volatile field lets the unlocked read see a fully built DAO, and
    // the second check inside the lock stops two threads each creating one.
    if (_vehicleValuationDAO != null) {
      return _vehicleValuationDAO;
    } else {
      synchronized(this) {
        if(_vehicleValuationDAO == null) {
          _vehicleValuationDAO = new VehicleValuationDAO_Impl(this);
        }
        return _vehicleValuationDAO;
      }
    }
  }
}
