/*
 * Caches a screen's views keyed by FpaView entry and exposes each one as a typed, nullable
 * property. inflate must run first, because it fills the cache by looking up every entry's id
 * under a given root view. Each property casts on every read, so a view that is missing or of
 * another type yields null instead of throwing. reset then walks the cache, restoring each view's
 * default visibility from its entry and clearing its click listener.
 */
package ie.telsario.android.ui.fpa

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.MapView
import com.google.android.material.appbar.CollapsingToolbarLayout

import ie.telsario.android.ui.fpa.gallery.PagerContainer

class FpaViewHolder {

    /**
     * Filled only by inflate, so until then every getter returns null and reset does nothing. An
     * entry can map to null at runtime when the root holds no view with that id.
     */
    private val views: HashMap<FpaView, View> = HashMap()

    // Returns the inflated view for the entry, or null when missing or of another type
    private inline fun <reified T : View> getView(fpaView: FpaView): T? {
        return views[fpaView] as? T
    }

    val makeModelText: TextView?
        get() = getView<TextView>(FpaView.FPA_MAKE_MODEL_TEXT)

    val variantText: TextView?
        get() = getView<TextView>(FpaView.FPA_VARIANT_TEXT)

    val priceText: TextView?
        get() = getView<TextView>(FpaView.FPA_PRICE_TEXT)

    val financePriceText: TextView?
        get() = getView<TextView>(FpaView.FPA_FINANCE_PRICE_TEXT)

    val financePriceCell: View?
        get() = getView<View>(FpaView.FPA_FINANCE_PRICE_CELL)

    val descriptionText: TextView?
        get() = getView<TextView>(FpaView.FPA_DESCRIPTION_TEXT)

    val sellerNameText: TextView?
        get() = getView<TextView>(FpaView.FPA_SELLER_NAME_TEXT)

    val sellerPhoneText: TextView?
        get() = getView<TextView>(FpaView.FPA_SELLER_PHONE_TEXT_LINK)

    val sellerDistanceFrom: TextView?
        get() = getView<TextView>(FpaView.FPA_SELLER_DISTANCE_FROM_TEXT_LINK)

    val sellerDirections: TextView?
        get() = getView<TextView>(FpaView.FPA_SELLER_DIRECTIONS_TEXT_LINK)

    val sellerMap: MapView?
        get() = getView<MapView>(FpaView.FPA_SELLER_MAP)

    val sellerWebsite: TextView?
        get() = getView<TextView>(FpaView.FPA_SELLER_WEBSITE_TEXT_LINK)

    val expertReviewCell: View?
        get() = getView<View>(FpaView.FPA_EXPERT_REVIEW_CELL)

    val bannerAdViewContainer: RelativeLayout?
        get() = getView<RelativeLayout>(FpaView.FPA_BANNER_AD_VIEW_CONTAINER)

    val bannerAdView: View?
        get() = getView<View>(FpaView.FPA_BANNER_AD_VIEW)

    val advertFailedView: View?
        get() = getView<View>(FpaView.FPA_FAILED_VIEW)

    val advertLoadedView: View?
        get() = getView<View>(FpaView.FPA_ADVERT_LOADED)

    val placeholder: MotionLayout?
        get() = getView<MotionLayout>(FpaView.PLACEHOLDER)

    val advertLoadingPlaceholderView: View?
        get() = getView<View>(FpaView.FPA_PLACEHOLDER)

    val callSellerButton: Button?
        get() = getView<Button>(FpaView.FPA_CALL_SELLER_BUTTON)

    val emailSellerButton: Button?
        get() = getView<Button>(FpaView.FPA_EMAIL_SELLER_BUTTON)

    val nestedScrollView: NestedScrollView?
        get() = getView<NestedScrollView>(FpaView.FPA_NESTED_SCROLL_VIEW)

    val galleryPager: PagerContainer?
        get() = getView<PagerContainer>(FpaView.FPA_GALLERY_PAGER_CONTAINER)

    val galleryPagePositionText: TextView?
        get() = getView<TextView>(FpaView.FPA_GALLERY_PAGE_POSITION_TEXT)

    val galleryIndicatorContainer: View?
        get() = getView<View>(FpaView.FPA_GALLERY_INDICATOR_CONTAINER)

    val collapsingToolbar: CollapsingToolbarLayout?
        get() = getView<CollapsingToolbarLayout>(FpaView.FPA_COLLAPSING_TOOLBAR)

    val appbarLayout: View?
        get() = getView<View>(FpaView.FPA_APP_BAR_LAYOUT)

    val keyFactsRecyclerView: RecyclerView?
        get() = getView<RecyclerView>(FpaView.FPA_KEY_FACTS_RECYCLER)

    /**
     * Each call looks up every entry under the given root and overwrites the earlier mapping.
     * Views from an older root are dropped, and entries the new root lacks map to null.
     */
    fun inflate(
        view: View
    ) {
        FpaView.values().forEach {
            views[it] = view.findViewById(it.id)
        }
    }

    /**
     * For example, a seller website link shown earlier goes back to View.GONE, and a call button
     * loses whatever click listener was set on it. Views are left otherwise untouched, so text set
     * earlier stays until rebound.
     */
    fun reset() {
        views.forEach {
            // The safe calls skip entries whose id the layout lacked, which inflate stored as
            // null.
            it.value?.visibility = it.key.defaultVisibility
            it.value?.setOnClickListener(null)
        }
    }
}
