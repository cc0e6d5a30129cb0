/*
 * Holds the views of one advert row in a RecyclerView list and turns a tap on that row into a
 * full-page advert launch event. The four-argument constructor stores the application, event bus
 * and search criteria, looks up the row's views and registers the holder as the row's click
 * listener. The one-argument constructor only looks up the views, so it never starts any click
 * handling. When the row is tapped, onClick reads searchResult, builds a map keyed by EventKey and
 * passes it to the event bus.
 */
package ie.telsario.android.ui.results

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.results.SearchResult
import ie.telsario.android.domain.results.SearchResultViewHolderType
import ie.telsario.android.domain.results.SearchResultsType
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.ui.activity.DealerStockPageActivity

import merlin.search.android.R

/**
 * RecyclerView ViewHolder.
 *
 *
 * This class bounds all properties of an advert item in search result list view.
 *
 */
class SearchResultViewHolder : RecyclerView.ViewHolder, SearchResultViewHolderType, View.OnClickListener {

    /**
     * Read at tap time rather than at construction, so it must hold the advert currently shown in
     * the row; while it is null, a tap sends no event.
     */
    var searchResult: SearchResult? = null

    /**
     * Each of these view fields is null when the inflated layout has no view with the matching id,
     * so callers must null-check before using one.
     */
    var price: TextView? = null
    var financePrice: TextView? = null
    var make: TextView? = null
    var model: TextView? = null
    var regAndMileage: TextView? = null
    var variant: TextView? = null
    var pslHeader: View? = null
    var pslDealerName: TextView? = null
    var sellerType: TextView? = null
    var distance: TextView? = null
    var county: TextView? = null
    var saveButton: View? = null
    var imageCount: TextView? = null
    var video: ImageView? = null
    var threeSixty: ImageView? = null
    var searchResultCellImage: ImageView? = null
    var searchResultCell: View? = null
    var messoImage1: ImageView? = null
    var messoImage2: ImageView? = null
    var messoContainer: View? = null

    var advertId: String? = null
    /**
     * These are nullable because the one-argument constructor never sets them; onClick reaches
     * each of them only through a safe call.
     */
    private var application: TelsarioSearchApplication? = null
    private var eventBus: EventBus? = null
    private var searchCriteria: SearchCriteria? = null

    constructor(itemView: View, application: TelsarioSearchApplication, eventBus: EventBus, searchCriteria: SearchCriteria) : super(itemView) {
        this.application = application
        this.eventBus = eventBus
        this.searchCriteria = searchCriteria

        price = itemView.findViewById(R.id.price)
        financePrice = itemView.findViewById(R.id.finance_price)
        make = itemView.findViewById(R.id.make)
        model = itemView.findViewById(R.id.model)
        regAndMileage = itemView.findViewById(R.id.reg_mileage)
        variant = itemView.findViewById(R.id.variant)
        pslHeader = itemView.findViewById(R.id.psl_header)
        pslDealerName = itemView.findViewById(R.id.psl_dealer_name)
        sellerType = itemView.findViewById(R.id.seller_type)
        distance = itemView.findViewById(R.id.distance)
        county = itemView.findViewById(R.id.county)
        // This cast requires save_button to exist and to be an AppCompatCheckBox; a missing view
        // or any other view type makes construction throw.
        saveButton = itemView.findViewById<View>(R.id.save_button) as AppCompatCheckBox
        imageCount = itemView.findViewById(R.id.image_count)
        video = itemView.findViewById(R.id.video_icon)
        threeSixty = itemView.findViewById(R.id.three_sixty_icon)
        searchResultCellImage = itemView.findViewById(R.id.search_result_cell_image)
        searchResultCell = itemView.findViewById(R.id.search_result_cell)
        messoImage1 = itemView.findViewById(R.id.messo_image_1)
        messoImage2 = itemView.findViewById(R.id.messo_image_2)
        messoContainer = itemView.findViewById(R.id.messo_container)

        // Only this constructor registers the listener, so only rows built this way launch the
        // advert on a tap.
        itemView.setOnClickListener(this)
    }

    /**
     * This constructor sets no event bus, application or criteria and adds no click listener;
     * unlike the other constructor, it also accepts any view type for save_button.
     */
    constructor(itemView: View) : super(itemView) {

        price = itemView.findViewById(R.id.price)
        financePrice = itemView.findViewById(R.id.finance_price)
        make = itemView.findViewById(R.id.make)
        model = itemView.findViewById(R.id.model)
        regAndMileage = itemView.findViewById(R.id.reg_mileage)
        variant = itemView.findViewById(R.id.variant)
        pslHeader = itemView.findViewById(R.id.psl_header)
        pslDealerName = itemView.findViewById(R.id.psl_dealer_name)
        sellerType = itemView.findViewById(R.id.seller_type)
        distance = itemView.findViewById(R.id.distance)
        county = itemView.findViewById(R.id.county)
        saveButton = itemView.findViewById(R.id.save_button)
        imageCount = itemView.findViewById(R.id.image_count)
        video = itemView.findViewById(R.id.video_icon)
        threeSixty = itemView.findViewById(R.id.three_sixty_icon)
        searchResultCellImage = itemView.findViewById(R.id.search_result_cell_image)
        searchResultCell = itemView.findViewById(R.id.search_result_cell)
        messoImage1 = itemView.findViewById(R.id.messo_image_1)
        messoImage2 = itemView.findViewById(R.id.messo_image_2)
        messoContainer = itemView.findViewById(R.id.messo_container)
    }

    /**
     * Always reports ADVERT, so code working with SearchResultViewHolderType can tell advert rows
     * from other kinds of row.
     */
    override fun getType(): SearchResultsType = SearchResultsType.ADVERT

    override fun onClick(v: View) {
        with(searchResult) {
            if (this != null) {
                val advertId = this.advertId
                // For example, an advert with a null numeric id and no search criteria gets three
                // entries: ADVERT_ID, LINK_TRACK_DATA and, on the dealer stock page,
                // HIDE_MORE_STOCK.
                val rankParams = HashMap<EventKey, Any>()
                // A null advert id is stored as an empty string, so the ADVERT_ID key is always
                // present.
                rankParams[EventKey.ADVERT_ID] = advertId ?: ""
                // The numeric id is added only when it is non-null, so its key is left out rather
                // than stored as empty.
                if (advertNumericId != null) {
                    rankParams[EventKey.NUMERIC_ADVERT_ID] = advertNumericId ?: ""
                }
                rankParams[EventKey.LINK_TRACK_DATA] = LinkTracker.searchResultsClick(channel)

                // LOCATION is included only when search criteria were supplied.
                this@SearchResultViewHolder.searchCriteria?.let { searchCriteria ->
                    rankParams[EventKey.LOCATION] = searchCriteria.location
                }

                // HIDE_MORE_STOCK is set only when the app's current activity is the dealer stock
                // page; otherwise the key is absent.
                if (this@SearchResultViewHolder.application?.currentActivity is DealerStockPageActivity) {
                    rankParams[EventKey.HIDE_MORE_STOCK] = true
                }

                // If no event bus was supplied, the map is built but never sent.
                this@SearchResultViewHolder.eventBus?.activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_AD, rankParams)
            }
        }
    }
}
