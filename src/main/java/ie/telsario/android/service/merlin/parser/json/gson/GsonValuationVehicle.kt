/*
 * Holds the vehicle fields of a valuation response; toVehicleValuation copies all ten, in this
 * declaration order, into VehicleValuation.
 */
package ie.telsario.android.service.merlin.parser.json.gson

data class GsonValuationVehicle (
  val registration: String,
  val numberOfOwners: Int,
  val make: String,
  val model: String,
  val engineCapacity: Double,
  val fuelType: String,
  val bodyType: String,
  val transmission: String,
  val manufactureDate: String,
  val mileageInKM: Int
)
