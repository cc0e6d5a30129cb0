/*
 * Ties each entry to a layout resource id and the visibility it should start with. FpaViewHolder
 * walks every entry here. Its inflate looks each view up by id, and its reset puts each found view
 * back to that entry's default visibility. Adding an entry is therefore enough to have its view
 * looked up and reset.
 */
package ie.telsario.android.ui.fpa

import android.view.View

import merlin.search.android.R

enum class FpaView(
    val id: Int,
    val defaultVisibility: Int = View.VISIBLE
) {
    FPA_MAKE_MODEL_TEXT(R.id.fpa_make_and_model),
    FPA_VARIANT_TEXT(R.id.fpa_variant),
    FPA_PRICE_TEXT(R.id.fpa_price),
    FPA_FINANCE_PRICE_TEXT(R.id.fpa_finance_price),
    FPA_FINANCE_PRICE_CELL(R.id.finance_price_layout),
    FPA_DESCRIPTION_TEXT(R.id.description),
    FPA_SELLER_NAME_TEXT(R.id.sellerName),
    FPA_SELLER_PHONE_TEXT_LINK(R.id.sellerPhoneText),
    FPA_SELLER_DISTANCE_FROM_TEXT_LINK(R.id.sellerDistanceFrom, View.GONE),
    FPA_SELLER_DIRECTIONS_TEXT_LINK(R.id.sellerDirections, View.GONE),
    FPA_SELLER_MAP(R.id.dealerMapView, View.VISIBLE),
    FPA_SELLER_WEBSITE_TEXT_LINK(R.id.sellerWebsite, View.GONE),
    FPA_EXPERT_REVIEW_CELL(R.id.expert_reviews_layout, View.GONE),
    FPA_BANNER_AD_VIEW_CONTAINER(R.id.bannerAdViewContainer),
    FPA_BANNER_AD_VIEW(R.id.bannerAdView),
    FPA_FAILED_VIEW(R.id.fpa_failed),
    FPA_CALL_SELLER_BUTTON(R.id.fpa_number_button),
    FPA_EMAIL_SELLER_BUTTON(R.id.contactSellerButton),
    FPA_NESTED_SCROLL_VIEW(R.id.fullPageAdvertScrollView),
    FPA_GALLERY_PAGER_CONTAINER(R.id.fpa_pager_container),
    FPA_GALLERY_PAGE_POSITION_TEXT(R.id.fpa_pagePosition),
    FPA_GALLERY_INDICATOR_CONTAINER(R.id.fpa_indicatorContainer),
    FPA_COLLAPSING_TOOLBAR(R.id.collapsing_toolbar),
    FPA_APP_BAR_LAYOUT(R.id.app_bar_layout),
    /**
     * FpaViewHolder reads this entry as a MotionLayout, so a view of another type under this id
     * makes that getter return null.
     */
    PLACEHOLDER(R.id.placeholder_container),
    FPA_ADVERT_LOADED(R.id.advert_loaded),
    FPA_PLACEHOLDER(R.id.advert_loading_placeholder),
    FPA_KEY_FACTS_RECYCLER(R.id.keyFactsRecyclerView)
}
