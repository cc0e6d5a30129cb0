/*
 * Read-only contract for a comparable vehicle's listing text, image URL, channel, make and model,
 * added date, and non-null saved and expired flags.
 */
package ie.telsario.android.domain.garage.compare

import ie.telsario.android.domain.search.Channel

import java.util.Date

interface ComparableVehicle {

    val title: String?
    val price: String?
    val vehiclePriceExtra: String?
    val advertId: String?
    val imageUrl: String?

    val channel: Channel?
    val bodyType: String?
    val make: String?
    val model: String?

    val dateAdded: Date?

    val isSavedAdvert: Boolean
    val isExpired: Boolean
}
