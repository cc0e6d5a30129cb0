/*
 * Enumerates key-fact kinds, each carrying a display label, and looks them up by constant name.
 */
package ie.telsario.android.domain.fpa

enum class KeyFactType(
        val title: String
) {
    YEAR("Year"),
    BODY_TYPE_CAR("Body type"),
    MILEAGE("Mileage"),
    TRANSMISSION("Transmission"),
    MOT_EXPIRES("Mot Expires"),
    COLOR("Color"),
    DOORS("Number of doors"),
    ENGINE("Engine size"),
    ENGINE_BRAKE_HORSE_POWER("Engine power"),
    FUEL_ELECTRIC("Fuel type"),
    FUEL_FOSSIL("Fuel type"),
    OWNERS("Previous owners"),
    SEATS("Number of seats"),
    SERVICE_HISTORY("Service history"),
    TRANSMISSION_AUTOMATIC("Transmission"),
    TRANSMISSION_MANUAL("Transmission");

    companion object {
        private val map = KeyFactType.values().associateBy(KeyFactType::name)
        /**
         * Matches the exact constant name, e.g. "FUEL_FOSSIL", never the label, which several
         * constants share; null or unknown input yields null.
         */
        fun fromString(type: String?) = map[type]
    }

}
