/*
 * Provides one lazily created Room database that stores VehicleValuation rows, with dates
 * converted through DateTypeConverter. Callers reach the DAO through
 * getDatabase(context).valuationDAO().
 */
package ie.telsario.android.persistence.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import ie.telsario.android.domain.valuation.VehicleValuation
import ie.telsario.android.persistence.VehicleValuationDAO

@Database(entities = [(VehicleValuation::class)], version = 1)
@TypeConverters(DateTypeConverter::class)
abstract class VehicleValuationRoomDatabase : RoomDatabase() {

    abstract fun valuationDAO(): VehicleValuationDAO

    companion object {
        @Volatile
        private var INSTANCE: VehicleValuationRoomDatabase? = null

        fun getDatabase(context: Context): VehicleValuationRoomDatabase {
            if (INSTANCE == null) {
                synchronized(this) {
                    // Uses the application context so the singleton does not hold on to the
                    // caller's context. allowMainThreadQueries lets DAO calls run on the UI
                    // thread, and fallbackToDestructiveMigration drops and recreates the tables
                    // when the version changes without a migration.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            VehicleValuationRoomDatabase::class.java,
                            "valuation_database")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build()
                }
            }

            return INSTANCE!!
        }
    }
}
