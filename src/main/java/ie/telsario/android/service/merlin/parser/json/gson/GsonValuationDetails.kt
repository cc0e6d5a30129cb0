/*
 * Holds the single price figure that toVehicleValuation copies into the domain valuation.
 */
package ie.telsario.android.service.merlin.parser.json.gson

data class GsonValuationDetails (
    val priceWithMileageAdjusted: Double
)
