/*
 * Applies schema changes for a version change in a fixed order: each migration runs only when the
 * old version is below its target and the new version is at or above it. So an upgrade from 2 to 5
 * adds both columns, 3 to 5 adds only vehiclePriceExtra, and a downgrade adds nothing.
 */
package ie.telsario.android.persistence.database;

import android.database.sqlite.SQLiteDatabase;

import ie.telsario.android.util.SQLiteDatabaseHelper;

public class DBMigrationHelper
{

    public static void runMigrations(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // The calls are independent, so a step can run even when the other is skipped.
        addAlertColumnToSavedSearches(db, oldVersion, newVersion);
        addVehiclePriceExtraColumnToSavedAdverts(db, oldVersion, newVersion);
    }


    private static final int V3 = 3;

    /**
     * Add 'alert' column to savedSearch table.
     */
    private static void addAlertColumnToSavedSearches(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // With old 2 and new 3 this runs; with old 3, or any downgrade, it is skipped, so the
        // column is never added twice.
        if(oldVersion < V3 && newVersion >= V3)
        {
            // DEFAULT 0 gives rows that already exist a value of 0 in the new column.
            final String addColumnQuery = "ADD alert INTEGER DEFAULT 0;";
            SQLiteDatabaseHelper.addColumn(db, "savedSearch", addColumnQuery);
        }
    }


    private static final int V4 = 4;

    /**
     * Add 'vehiclePriceExtra' column to saved adverts table.
     */
    private static void addVehiclePriceExtraColumnToSavedAdverts(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        if(oldVersion < V4 && newVersion >= V4)
        {
            // With no default, rows that already exist hold NULL in this column.
            final String addColumnQuery = "ADD vehiclePriceExtra TEXT;";
            SQLiteDatabaseHelper.addColumn(db, "vehicle", addColumnQuery);
        }
    }

}
