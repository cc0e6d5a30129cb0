package ie.telsario.android.domain.valuation

import ie.telsario.android.persistence.VehicleValuationDAO
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ValuationRepository(private val vehicleValuationDAO: VehicleValuationDAO) {

    var allValuations : List<VehicleValuation> = emptyList()

    init {
        getValuations()
    }

    fun getValuations(): List<VehicleValuation> {
        val updatedValuationList = ArrayList<VehicleValuation>()
        val currentValuations = vehicleValuationDAO.getAllValuations()

        currentValuations.forEach {
            // Format of the stored valuation date and time
            val dateTimeFormatter = SimpleDateFormat("yyyy/MM/dd HH:mm")

            // Get the current date and time
            val currentDateAndTime = dateTimeFormatter.format(Date())

            // Add a day to the valuation date; valuations older than a day are deleted
            val calendar = Calendar.getInstance()
            calendar.time = dateTimeFormatter.parse(it.valuationDateTime)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val dayLaterDate = dateTimeFormatter.format(calendar.time)

            if (dayLaterDate.compareTo(currentDateAndTime) <= 0) {
                vehicleValuationDAO.deleteValuation(it.vehicleValuationId)
            } else {
                updatedValuationList.add(it)
            }
        }
        allValuations =  updatedValuationList.toList()
        return allValuations
    }

    fun insert(valuation: VehicleValuation) {
        vehicleValuationDAO.insert(valuation)
    }
}
