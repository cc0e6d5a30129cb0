/*
 * Turns single advert fields into KeyFact values, each tagged with a fixed KeyFactType and a
 * display title. Every method passes null straight through as null, so callers can skip missing
 * fields. String inputs become the title unchanged, while the two integer inputs are first
 * formatted with a unit.
 */
package ie.telsario.android.ui.fpa.keyFacts

import ie.telsario.android.domain.fpa.KeyFact
import ie.telsario.android.domain.fpa.KeyFactType

class KeyFactFactory{

    fun createForYear(year: String?) : KeyFact? = year?.let{
        KeyFact(KeyFactType.YEAR, it)
    }


    fun createForBodyType(bodyType: String?) : KeyFact? = bodyType?.let{
        KeyFact(KeyFactType.BODY_TYPE_CAR, it)
    }


    fun createForMileage(mileageKms: String?) : KeyFact? = mileageKms?.let{
        KeyFact(KeyFactType.MILEAGE, it)
    }


    fun createForTransmission(transmission: String?) : KeyFact? = transmission?.let{
        KeyFact(KeyFactType.TRANSMISSION, it)
    }


    fun createForFuelType(fuelType: String?) : KeyFact? = fuelType?.let{
        KeyFact(KeyFactType.FUEL_FOSSIL, it)
    }


    fun createForEngineSize(engineSize: String?) : KeyFact? = engineSize?.let{
        KeyFact(KeyFactType.ENGINE, it)
    }


    /**
     * Door counts always take the plural unit, so 5 becomes "5 doors".
     */
    fun createForTotalDoors(vehicleDoors: Int?) : KeyFact? = vehicleDoors?.let{
        val units = "doors"

        val doorString = "$it $units"
        KeyFact(KeyFactType.DOORS, doorString)
    }


    /**
     * Only counts above 1 take the plural: 1 gives "1 owner", 3 gives "3 owners", and 0 gives "0
     * owner".
     */
    fun createForTotalOwners(previousOwners: Int?) : KeyFact? = previousOwners?.let {
        val units = if(it > 1) "owners" else "owner"

        val ownerString = "$it $units"
        KeyFact(KeyFactType.OWNERS, ownerString)
    }

    fun createForNct(motExpires: String?) : KeyFact? = motExpires?.let{
        KeyFact(KeyFactType.MOT_EXPIRES, it)
    }


    fun createForColor(vehicleColour: String?) : KeyFact? = vehicleColour?.let{
        KeyFact(KeyFactType.COLOR, it)
    }
}
