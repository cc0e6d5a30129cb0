/*
 * Holds the views of one featured dealer cell and turns a tap on it into a request to open the
 * full advert page. The single-argument constructor only looks up the child views. The
 * three-argument constructor also stores the application and event bus and registers the cell as
 * its own click listener, so only cells built that way react to taps. The adapter sets
 * searchResult on each bind, and onClick reads it at tap time to build the event payload.
 */
package ie.telsario.android.ui.results.page

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.results.SearchResult
import ie.telsario.android.domain.results.SearchResultViewHolderType
import ie.telsario.android.domain.results.SearchResultsType
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.ui.activity.DealerStockPageActivity

import java.util.HashMap

import merlin.search.android.R

class FeaturedDealerViewHolder: RecyclerView.ViewHolder, SearchResultViewHolderType, View.OnClickListener {

    var imageView: ImageView? = null
    var dealerName: TextView? = null
    var price: TextView? = null
    var make: TextView? = null
    var model: TextView? = null
    var variant: TextView? = null
    var imageCount: TextView? = null
    var video: View? = null
    var threeSixty: View? = null
    var searchResult: SearchResult? = null

    private var application: TelsarioSearchApplication? = null
    private var eventBus: EventBus? = null

    /**
     * Any id missing from the inflated layout leaves its field null, which is why binding uses
     * safe calls.
     */
    constructor(itemView: View) : super(itemView) {
        imageView = itemView.findViewById<ImageView>(R.id.mfd_image)
        price = itemView.findViewById<TextView>(R.id.mfd_price)
        make = itemView.findViewById<TextView>(R.id.mfd_make)
        model = itemView.findViewById<TextView>(R.id.mfd_model)
        variant = itemView.findViewById<TextView>(R.id.mfd_variant)
        imageCount = itemView.findViewById<TextView>(R.id.mfd_image_count)
        video = itemView.findViewById(R.id.mfd_video_icon)
        threeSixty = itemView.findViewById(R.id.mfd_three_sixty_icon)
    }

    constructor(itemView: View, application: TelsarioSearchApplication, eventBus: EventBus) : this(itemView) {
        this.application = application
        this.eventBus = eventBus

        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // The result is copied to a local so the null check smart-casts it; with no result bound,
        // a tap does nothing.
        val result = searchResult

        if (result != null) {

            val advertId = result.advertId
            val advertActionMap = HashMap<EventKey, Any>()
            // An absent advert id is sent as an empty string, while the numeric id below is added
            // only when it is present.
            advertActionMap.put(EventKey.ADVERT_ID, advertId ?: "")
            if (result.advertNumericId != null) {
                advertActionMap.put(EventKey.NUMERIC_ADVERT_ID, result.advertNumericId ?: "")
            }

            val linkTrackData = LinkTracker.featuredDealerSearchResultsClick(result.channel)
            advertActionMap.put(EventKey.LINK_TRACK_DATA, linkTrackData)

            // Asks the full page to hide more stock when the tap comes from inside the dealer
            // stock page.
            if (application?.currentActivity is DealerStockPageActivity) {
                advertActionMap.put(EventKey.HIDE_MORE_STOCK, true)
            }

            // Nothing is sent when eventBus is null, which is the case for holders built with the
            // single-argument constructor.
            eventBus?.activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_AD, advertActionMap)
        }
    }

    override fun getType(): SearchResultsType {
        return SearchResultsType.MFD
    }
}
