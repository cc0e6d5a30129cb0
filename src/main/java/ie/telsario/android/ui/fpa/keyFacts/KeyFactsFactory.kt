/*
 * Builds the list of key facts for a car advert by running each FullPageAd field through
 * KeyFactFactory and keeping only the non-null results.
 */
package ie.telsario.android.ui.fpa.keyFacts

import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.fpa.KeyFact

class KeyFactsFactory{

    companion object{
        /**
         * JvmStatic lets Java call this as a static method on KeyFactsFactory without going
         * through Companion.
         */
        @JvmStatic
        fun keyFactViewsByCreatingForCars(fullPageAd: FullPageAd) : List<KeyFact>{
            // The list order is the call order below, so reordering these lines reorders the
            // facts; an advert with every field null yields an empty list.
            val availableKeyFacts = ArrayList<KeyFact>()
            val keyFactFactory = KeyFactFactory()
            keyFactFactory.createForYear(fullPageAd.year)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForBodyType(fullPageAd.bodyType)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForMileage(fullPageAd.mileageKms)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForTransmission(fullPageAd.transmission)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForFuelType(fullPageAd.fuelType)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForEngineSize(fullPageAd.engineSize)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForTotalDoors(fullPageAd.vehicleDoors)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForTotalOwners(fullPageAd.previousOwners)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForNct(fullPageAd.motExpires)?.let{ availableKeyFacts.add(it) }
            keyFactFactory.createForColor(fullPageAd.vehicleColour)?.let{ availableKeyFacts.add(it) }

            return availableKeyFacts
        }
    }

}
