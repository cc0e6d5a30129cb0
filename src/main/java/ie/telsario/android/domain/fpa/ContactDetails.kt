/*
 * Serializable contract for an advert's ids, advertiser phone in two forms, dealer, and a
 * three-valued page type, all nullable.
 */
package ie.telsario.android.domain.fpa

import java.io.Serializable

interface ContactDetails : Serializable {

    val advertNumericId: String?
    val advertId: String?
    val advertiserPhone: String?
    val advertiserPhoneClean: String?
    val dealer: Dealer?
    val pageType: PageType?

    enum class PageType {
        NEAR_ME,
        ADVERT,
        TFD
    }
}
