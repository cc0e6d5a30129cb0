/*
 * Maps a parsed valuation response, made of its vehicle and valuation-details parts, into a domain
 * VehicleValuation, adding a capture timestamp and the raw JSON text it was read from.
 */
package ie.telsario.android.service.merlin.parser.json.gson

import ie.telsario.android.domain.valuation.VehicleValuation
import java.text.SimpleDateFormat
import java.util.Date

class GsonValuation(
    val vehicle: GsonValuationVehicle,
    val valuationDetails: GsonValuationDetails
) {
    fun toVehicleValuation(jsonString: String) : VehicleValuation {

        // Formats the current moment in the default time zone to minute precision, so two
        // valuations made within the same minute get equal stamps.
        val currentDateAndTime = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date())

        return VehicleValuation(
            0,
            this.valuationDetails.priceWithMileageAdjusted,
            this.vehicle.registration,
            this.vehicle.numberOfOwners,
            this.vehicle.make,
            this.vehicle.model,
            this.vehicle.engineCapacity,
            this.vehicle.fuelType,
            this.vehicle.bodyType,
            this.vehicle.transmission,
            this.vehicle.manufactureDate,
            this.vehicle.mileageInKM,
            currentDateAndTime,
            jsonString,
            false
        )

    }
}
