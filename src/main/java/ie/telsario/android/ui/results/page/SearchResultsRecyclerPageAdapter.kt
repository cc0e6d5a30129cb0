/*
 * Feeds one page of search results into a RecyclerView, mixing advert cells with banner cells at
 * the positions the page manager marks. Each position's view type is MPU for a banner slot and
 * ADVERT otherwise. Creation inflates the matching layout and builds either a banner holder from
 * the page manager's banner manager or a SearchResultViewHolder. Binding then loads the banner or
 * binds the result through SearchResultsRowBinder. Search criteria and the banner manager come
 * from the page manager at construction, and setColumnCount must be given a nonzero value before
 * any banner cell is created.
 */
package ie.telsario.android.ui.results.page

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.banners.DFP.DFPBannerManager
import ie.telsario.android.banners.DFP.DFPBannerViewHolder
import ie.telsario.android.domain.results.SearchResult
import ie.telsario.android.domain.results.SearchResultsType
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.helpers.EnvironmentSwitch
import ie.telsario.android.helpers.EnvironmentTypes
import ie.telsario.android.http.AutotraderHttpClient
import ie.telsario.android.persistence.cache.ATCacheManager
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.ui.results.SearchResultViewHolder
import ie.telsario.android.ui.results.SearchResultsRowBinder
import ie.telsario.android.ui.results.SearchResultsViewHelper

import java.util.Locale

/**
 * Adapts the search results of a page into RecyclerView cells, with banner
 * cells at the banner positions.
 */
class SearchResultsRecyclerPageAdapter(private val application: TelsarioSearchApplication,
                                       private val pageManager: SearchResultsPageManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val httpClient: AutotraderHttpClient
    private val viewHelper: SearchResultsViewHelper
    private val eventBus: EventBus
    private val bitmapCache: ATCacheManager
    private var searchCriteria: SearchCriteria
    /**
     * Stays 0 until setColumnCount is called, and is read only when sizing banner cells.
     */
    private var columnCount: Int = 0

    init {
        this.httpClient = application.httpClient
        viewHelper = SearchResultsViewHelper(application)
        eventBus = application.eventBus
        bitmapCache = application.cache
        searchCriteria = pageManager.getSearchCriteria()

        // Runs last because the DFP banner manager is built with the searchCriteria assigned just
        // above.
        updateBannerManager()
    }

    /**
     * Make sure we are using the correct type of banner manager for the current SearchCriteria
     */
    private fun updateBannerManager() {
        val switch = EnvironmentSwitch.getInstance()
        // For any other banner service, the page manager's banner manager is left as it is.
        if (switch.getBannerService() == EnvironmentTypes.kEnvironmentDFP) {
            // An existing DFPBannerManager is kept, so building a new adapter does not reset
            // banners that are already set up.
            if (pageManager.getBannerManager() != null && pageManager.getBannerManager() is DFPBannerManager) {
                return
            } else {
                // Built with the page manager's result count and the search criteria current at
                // construction; later setSearchCriteria calls do not rebuild it.
                pageManager.setBannerManager(DFPBannerManager(pageManager.getCount(),
                        1, application, "searchresults",
                        searchCriteria, application.isTablet()))
            }
        }
    }

    fun getItem(position: Int): Any? {
        return pageManager.getSearchResult(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // create a new view
        var type = SearchResultsType.ADVERT
        // Only MPU gets a holder of its own below; MFD picks a different layout but still gets a
        // SearchResultViewHolder.
        if (viewType == SearchResultsType.MPU.ordinal) {
            type = SearchResultsType.MPU
        } else if (viewType == SearchResultsType.MFD.ordinal) {
            type = SearchResultsType.MFD
        }

        val rowView = LayoutInflater.from(parent.context)
                .inflate(viewHelper.getLayoutIdForType(type),
                        parent,
                        false)

        val viewHolder: RecyclerView.ViewHolder
        if (viewType == SearchResultsType.MPU.ordinal) {
            // This is the width available to a banner, in pixels. With a parent width of 1080 and
            // 2 columns, 1080 / 2 * 2 - 4 = 1076. The integer division happens first, and a
            // columnCount of 0 throws.
            val w = ((parent.width / columnCount * 2).toFloat() - 4)
            val h = rowView.minimumHeight.toFloat()
            val d = application.resources.displayMetrics.density
            // Converts to dp and compares against 300 and 250. For example, density 2 and height
            // 600 give 1076/2/300 ≈ 1.79 and 600/2/250 = 1.2, so the scale is 1.2, the smaller
            // factor, which keeps the banner within both bounds.
            val maxWidth = w / d / 300
            val maxHeight = h / d / 250
            val scale = if (maxWidth > maxHeight) maxHeight else maxWidth
            viewHolder = pageManager.getBannerManager().createViewHolder(rowView, scale)

        } else {
            viewHolder = SearchResultViewHolder(rowView, application, eventBus, searchCriteria)
        }

        return viewHolder
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is DFPBannerViewHolder) {
            // Banner cells are labelled with their 1-based position on a cyan background before
            // the banner manager loads the banner for that position.
            holder.textView.setText(String.format(Locale.ENGLISH, "%d", position + 1))
            holder.textView.setBackgroundColor(Color.CYAN)
            holder.textView.setTextColor(Color.BLUE)
            pageManager.getBannerManager().loadBannerAtPosition(position, holder)
        }

        if (holder is SearchResultViewHolder) {
            // get data from my dataset at this position
            // replace the contents of the view with that element
            // test for empty result
            var result = getItem(position) as? SearchResult
            // A missing, non-SearchResult or empty item is passed to the binder as null.
            result = if (result != null && !result.isEmpty) result else null
            SearchResultsRowBinder().bind(application,
                    holder,
                    result, httpClient, viewHelper,
                    bitmapCache,
                    searchCriteria)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Never returns MFD, so only banner and advert cells are created through this adapter.
        return if (pageManager.isBannerPosition(position)) {
            SearchResultsType.MPU.ordinal
        } else {
            SearchResultsType.ADVERT.ordinal
        }
    }

    // Return the size of your data (invoked by the layout manager)
    override fun getItemCount(): Int {
        // Positions below this count are passed unchanged to pageManager.getSearchResult and
        // isBannerPosition.
        return pageManager.totalCellCount
    }

    fun setSearchCriteria(searchCriteria: SearchCriteria) {
        // Used by later binds and newly created holders; holders already built keep the criteria
        // given to their constructor.
        this.searchCriteria = searchCriteria
    }

    fun setColumnCount(columnCount: Int) {
        this.columnCount = columnCount
    }

}
