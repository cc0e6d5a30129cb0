/*
 * Implements VehicleValuationDAO on a Room database for the vehicle_valuation table. The
 * constructor prepares one insert adapter and two reusable delete statements bound to the
 * database. insert and both deletes each run inside their own transaction, and getAllValuations
 * reads every row, highest id first, into VehicleValuation objects. Each public method first
 * checks that it is not called inside a suspending transaction. Reusable statements are acquired
 * for each call and released in finally, so later calls can reuse them.
 */
package ie.telsario.android.persistence;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ie.telsario.android.domain.valuation.VehicleValuation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VehicleValuationDAO_Impl implements VehicleValuationDAO {
  /**
   * The database that every statement and transaction below runs against.
   */
  private final RoomDatabase __db;

  /**
   * Turns a VehicleValuation into the bound INSERT OR REPLACE statement used by insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVehicleValuation;

  /**
   * Reusable statements for deleteValuation and deleteAll; their SQL is built once and shared
   * across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteValuation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VehicleValuationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicleValuation = new EntityInsertionAdapter<VehicleValuation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when the id is 0, so an unsaved valuation never stores 0 as its
        // id, and OR REPLACE lets a conflicting row be overwritten. The column order here must
        // match the bind indexes 1 to 15 below.
        return "INSERT OR REPLACE INTO `vehicle_valuation`(`vehicleValuationId`,`priceWithMileageAdjusted`,`registration`,`numberOfOwners`,`make`,`model`,`engineCapacity`,`fuelType`,`bodyType`,`transmission`,`manufactureDate`,`mileageInKM`,`valuationDateTime`,`jsonBlob`,`hasBeenSeen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleValuation value) {
        // Bind indexes start at 1 and follow the column list in createQuery. Primitives bind
        // directly, while each nullable String is checked so that null becomes SQL NULL rather
        // than an error.
        stmt.bindLong(1, value.getVehicleValuationId());
        stmt.bindDouble(2, value.getPriceWithMileageAdjusted());
        if (value.getRegistration() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRegistration());
        }
        stmt.bindLong(4, value.getNumberOfOwners());
        if (value.getMake() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMake());
        }
        if (value.getModel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModel());
        }
        stmt.bindDouble(7, value.getEngineCapacity());
        if (value.getFuelType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFuelType());
        }
        if (value.getBodyType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBodyType());
        }
        if (value.getTransmission() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTransmission());
        }
        if (value.getManufactureDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getManufactureDate());
        }
        stmt.bindLong(12, value.getMileageInKM());
        if (value.getValuationDateTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getValuationDateTime());
        }
        if (value.getJsonBlob() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getJsonBlob());
        }
        final int _tmp;
        // SQLite has no boolean type, so hasBeenSeen is stored as 1 or 0, and getAllValuations
        // reads any nonzero value back as true.
        _tmp = value.getHasBeenSeen() ? 1 : 0;
        stmt.bindLong(15, _tmp);
      }
    };
    this.__preparedStmtOfDeleteValuation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vehicle_valuation WHERE vehicleValuationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vehicle_valuation";
        return _query;
      }
    };
  }

  @Override
  public long insert(final VehicleValuation valuation) {
    // Room's guard against blocking calls made from inside a suspending transaction; it throws
    // instead of running.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row, which for an id of 0 is the one the database
      // assigned.
      long _result = __insertionAdapterOfVehicleValuation.insertAndReturnId(valuation);
      // Marking success before endTransaction lets the write commit; if the insert throws, this is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteValuation(final int vehicleValuationId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if it is already in use; the
    // release in finally returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteValuation.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction begins; an id with no matching row deletes nothing
    // and raises no error.
    _stmt.bindLong(_argIndex, vehicleValuationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteValuation.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // There is nothing to bind, so each call empties the whole table within one transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<VehicleValuation> getAllValuations() {
    // Rows come back highest vehicleValuationId first, for example ids 3, 2 and then 1.
    final String _sql = "SELECT * from vehicle_valuation ORDER BY vehicleValuationId DESC";
    // The 0 is the number of bind arguments; the query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name; a missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfVehicleValuationId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleValuationId");
      final int _cursorIndexOfPriceWithMileageAdjusted = CursorUtil.getColumnIndexOrThrow(_cursor, "priceWithMileageAdjusted");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "registration");
      final int _cursorIndexOfNumberOfOwners = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfOwners");
      final int _cursorIndexOfMake = CursorUtil.getColumnIndexOrThrow(_cursor, "make");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfEngineCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "engineCapacity");
      final int _cursorIndexOfFuelType = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelType");
      final int _cursorIndexOfBodyType = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyType");
      final int _cursorIndexOfTransmission = CursorUtil.getColumnIndexOrThrow(_cursor, "transmission");
      final int _cursorIndexOfManufactureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "manufactureDate");
      final int _cursorIndexOfMileageInKM = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageInKM");
      final int _cursorIndexOfValuationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "valuationDateTime");
      final int _cursorIndexOfJsonBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonBlob");
      final int _cursorIndexOfHasBeenSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "hasBeenSeen");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<VehicleValuation> _result = new ArrayList<VehicleValuation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VehicleValuation _item;
        // Arguments follow the table's column order; NULL text columns come back as null strings.
        _item = new VehicleValuation(
          _cursor.getInt(_cursorIndexOfVehicleValuationId),
          _cursor.getDouble(_cursorIndexOfPriceWithMileageAdjusted),
          _cursor.getString(_cursorIndexOfRegistration),
          _cursor.getInt(_cursorIndexOfNumberOfOwners),
          _cursor.getString(_cursorIndexOfMake),
          _cursor.getString(_cursorIndexOfModel),
          _cursor.getDouble(_cursorIndexOfEngineCapacity),
          _cursor.getString(_cursorIndexOfFuelType),
          _cursor.getString(_cursorIndexOfBodyType),
          _cursor.getString(_cursorIndexOfTransmission),
          _cursor.getString(_cursorIndexOfManufactureDate),
          _cursor.getInt(_cursorIndexOfMileageInKM),
          _cursor.getString(_cursorIndexOfValuationDateTime),
          _cursor.getString(_cursorIndexOfJsonBlob),
          _cursor.getInt(_cursorIndexOfHasBeenSeen) != 0
        );
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
