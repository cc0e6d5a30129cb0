package ie.telsario.android.persistence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import ie.telsario.android.persistence.Ordered;
import ie.telsario.android.persistence.database.table.LiveDealerStockResultsPageDAO;
import ie.telsario.android.persistence.database.table.LiveSavedSearchDAO;
import ie.telsario.android.persistence.database.table.LiveSearchResultPageDAO;
import ie.telsario.android.persistence.database.table.LiveVehicleDAO;
import ie.telsario.android.persistence.database.table.LiveVehicleValuationDAO;
import ie.telsario.android.persistence.database.table.LiveVpcReportDAO;
import ie.telsario.android.persistence.database.table.QueryParameter;
import ie.telsario.android.util.SQLiteDatabaseHelper;
import ie.telsario.android.util.TMGLog;

import java.util.List;

/**
 * Extends SQLiteOpenHelper to provide general database functions.
 */
public class ATDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Matches a single row of sqlite_sequence by table name; used by resetRowCount.
     */
    private static final String NAME_EQUALS = "name=?";
    private static final String SEQUENCE_TABLE = "sqlite_sequence";
    private static final String DATABASE_NAME = "Telsario.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each schema change needs a matching step in DBMigrationHelper.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Negative so they cannot be mistaken for a row id or a row count.
     */
    public static final int RECORD_EXISTS = -1, DATABASE_EXCEPTION = -2;
    /**
     * TRUE is what incrementColumn returns on success.
     */
    public static final int TRUE = 1, FALSE = 0;

//  Persistent variable(s).
    private final Context context;


    public ATDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        SQLiteDatabaseHelper.createTable(db, "vehicle", LiveVehicleDAO.COLUMNS);
        SQLiteDatabaseHelper.createTable(db, "savedSearch", LiveSavedSearchDAO.COLUMNS);
        SQLiteDatabaseHelper.createTable(db, "vpcReport", LiveVpcReportDAO.COLUMNS);
        SQLiteDatabaseHelper.createTable(db, "vehicle_valuation", LiveVehicleValuationDAO.COLUMNS);

        // Passes equal versions, so the two page tables are created but no migration's version
        // range matches, e.g. 5 to 5 runs neither the V3 nor the V4 step.
        onUpgrade(db, DATABASE_VERSION, DATABASE_VERSION);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
// create "searchResultCell" and "dealerStockCell" unless downgrading
        if(oldVersion <= newVersion)
        {
            SQLiteDatabaseHelper.createTable(db, "searchResultCell", LiveSearchResultPageDAO.COLUMNS);
            SQLiteDatabaseHelper.createTable(db, "dealerStockCell", LiveDealerStockResultsPageDAO.COLUMNS);
        }

        // Runs after the two page tables are created, so a migration may rely on them existing.
        DBMigrationHelper.runMigrations(db, oldVersion, newVersion);
    }


    // Update any column value(s) in specified table.
    public int update(final String table, final ContentValues values, final String whereClause,
                      final String... whereArgs)
    {
        // Returns the number of rows changed, 0 when the where clause matches nothing; a null
        // where clause updates every row.
        return getReadableDatabase().update(table, values, whereClause, whereArgs);
    }


    // Simple public interface to insert a new row into specified table.
    public long insert(final String table, final ContentValues values) throws SQLException
    {
        // Throws SQLException on a constraint failure instead of returning -1; on success returns
        // the new row id.
        return getWritableDatabase().insertOrThrow(table, null, values);
    }


    // Convenience method to perform delete operation on entire table.
    public int deleteAll(final String table)
    {
        return delete(table, null);
    }

    /**
     * Perform delete operation on specified DB table, optional by (WHERE)
     * clause.
     *
     * @return number of rows affected.
     */
    public int delete(final String table, final String where, final String ... whereArgs)
    {
        return getWritableDatabase().delete(table, where, whereArgs);
    }


    /**
     * Determine whether <b>at least one</b> row exists
     * for the given values.
     *
     * @param table
     * @param params of the {@code QueryParameter}(s) which are used to construct{@code where} clause.
     * @return {@code true} if at least one such record already exist in DB,
     * otherwise {@code false}.
     */
    public boolean recordExists(final String table, final List<QueryParameter> params)
    {
        return (SQLiteDatabaseHelper.count(table, getReadableDatabase(), params) > 0);
    }


    // Convenience method to fetch ALL record(s) from specified table.
    public Cursor fetch(final String table)
    {
        return fetch(table, null, null, null);
    }


    /**
     * Provide public interface to fetch <b>ALL</b> record(s)
     * from a <i>specified</i> table <i>in particular order.</i>
     */
    public Cursor fetchInOrder(final String table, final List<String> columns, final Ordered orderByColumn)
    {
        return fetch(table, columns, null, orderByColumn);
    }


    /**
     * Fetch record(s) from specified table using caller-supplied
     * columns, parameters and ordering.
     */
    public Cursor fetch(final String table, final List<String> columns,
                        final List<QueryParameter> params, final Ordered orderByColumn)
    {
        return SQLiteDatabaseHelper.fetch(table, getReadableDatabase(), columns, params, orderByColumn);
    }


    // Convenience method obtain record count for specified table name.
    public int count(final String table, final List<QueryParameter> params)
    {
        return (SQLiteDatabaseHelper.count(table, getReadableDatabase(), params));
    }


    /**
     * Increment a Column value of a specified table record
     * (where targetColumn = targetColumnValue).
     *
     * @return 1 on success, DATABASE_EXCEPTION (-2) on error.
     */
    public long incrementColumn(final String table, final String columnToIncrement,
                                final String targetColumn, final String targetColumnValue)
    {
        // Starts as the error code so a caught SQLException leaves -2 as the result.
        long returnVal = DATABASE_EXCEPTION;

        try
        {
            final SQLiteDatabase dbHandle = this.getReadableDatabase();
            SQLiteDatabaseHelper.incrementValue(
                    table, dbHandle, columnToIncrement, targetColumn, targetColumnValue);
            // Reached only when incrementValue did not throw; this does not show that any row
            // matched targetColumnValue.
            returnVal = TRUE;
        }
        catch(SQLException e)
        {
            // Only SQLException is caught here; any other exception reaches the caller.
            TMGLog.e("UPDATE ERROR: " +e.getMessage());
        }

        return returnVal;
    }


    /**
     * Reset the auto increment sequence of the given table.
     *
     * @param tableName table whose row-count needs to be reset.
     */
    public void resetRowCount(final String tableName)
    {
        try
        {
            final String[] whereArgs = new String[]{ tableName };
            // Removing the table's sqlite_sequence row makes the next AUTOINCREMENT id continue
            // from the largest rowid still in the table, so an emptied table starts again at 1.
            // Existing rows are not touched.
            getWritableDatabase().delete(SEQUENCE_TABLE, NAME_EQUALS, whereArgs);
        }
        catch(SQLiteException exp)
        {
            // sqlite_sequence exists only once some AUTOINCREMENT table has been created, so this
            // can fail on a database without one.
            TMGLog.e("resetRowCount ERROR: " +exp.getMessage());
        }
    }

}
