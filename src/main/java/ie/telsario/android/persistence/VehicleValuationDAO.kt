/*
 * Room data-access interface for the vehicle_valuations table, reached through
 * VehicleValuationRoomDatabase.valuationDAO().
 */
package ie.telsario.android.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import ie.telsario.android.domain.valuation.VehicleValuation

@Dao
interface VehicleValuationDAO {
    /**
     * REPLACE overwrites a row with the same primary key instead of failing, and the returned Long
     * is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicleValuation: VehicleValuation): Long

    @Query("DELETE FROM vehicle_valuations")
    fun deleteAll()

    @Query("DELETE FROM vehicle_valuations WHERE id = :valuation_id")
    fun deleteValuation(valuation_id: Int)

    /**
     * Returns the newest valuations first, by dateTime.
     */
    @Query("SELECT * FROM vehicle_valuations ORDER BY dateTime DESC")
    fun getAllValuations(): List<VehicleValuation>

}
