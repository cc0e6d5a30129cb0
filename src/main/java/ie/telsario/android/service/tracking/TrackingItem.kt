/*
 * Holds one tracking record as a TrackType plus a string map keyed by TrackingKey.key. Values are
 * normalised on insert. Storing any search-criterion key also appends that key's name to a running
 * SEARCH_CRITERIA entry.
 */
package ie.telsario.android.service.tracking

import java.io.Serializable

data class TrackingItem(val trackType: TrackType, val dataMap: MutableMap<String, String> = mutableMapOf()) : Serializable {

    fun put(trackingKey: TrackingKey, value: String?) {

        // Null, empty or blank values are ignored, leaving any earlier value for the key in place.
        if(value != null && !value.isEmpty() && !value.isBlank()) {

            // Lowercases and turns spaces into hyphens, e.g. "Land Rover" is stored as
            // "land-rover".
            dataMap[trackingKey.key] = value.toLowerCase().replace(" ", "-")

            if (trackingKey.isSearchCriterion) {
                val searchCriteria: String? = dataMap[TrackingKey.SEARCH_CRITERIA.key]
                val newSearchCriteria = trackingKey.key.replace("_", "-")

                // Appends on every put, even when overwriting a key, so putting MAKE twice gives
                // "make,make".
                if (searchCriteria.isNullOrBlank()) {
                    dataMap.put(TrackingKey.SEARCH_CRITERIA.key, newSearchCriteria)
                } else {
                    dataMap.put(TrackingKey.SEARCH_CRITERIA.key, searchCriteria + "," + newSearchCriteria)
                }
            }
        }
    }

    fun get(trackingKey: TrackingKey): String? {
        return dataMap[trackingKey.key]
    }

    fun duplicate(): TrackingItem {
        // Copies the map, so later puts on the duplicate leave this item unchanged.
        return copy(trackType, dataMap.toMutableMap())
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder("TrackingItem: \n{\n[$trackType]\n")

        for (key in dataMap.keys) {
            stringBuilder.append(key + " : " + dataMap[key].toString() + "\n")
        }

        stringBuilder.append("}")

        return stringBuilder.toString()
    }
}
