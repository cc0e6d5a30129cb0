/*
 * Read-only contract for an advert's channel and vehicle specs; every value is nullable, the specs
 * being strings.
 */
package ie.telsario.android.domain.fpa

import ie.telsario.android.domain.search.Channel

interface AdvertSummary {

    val channel: Channel?

    val transmission: String?

    val engineSize: String?

    val mileage: String?

    val fuelType: String?

    val year: String?

    val bodyType: String?

}
