/*
 * Binds a list of featured dealer results into RecyclerView cells and starts each cell's thumbnail
 * load. Holders are built with the application and one shared event bus so that their taps can be
 * published. Binding copies the result onto the holder and fills its text views. It then requests
 * an image sized from dimension resources, with a bundled placeholder bitmap as the fallback.
 */
package ie.telsario.android.ui.results.page

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.results.SearchResult
import ie.telsario.android.domain.results.SearchResultCell
import ie.telsario.android.http.AutotraderHttpClient
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.persistence.cache.ATCacheManager
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.ui.image.task.ImageDownloadHelper
import ie.telsario.android.ui.image.task.ImageModel
import ie.telsario.android.util.formatImageUriWithWidthAndHeight

import merlin.search.android.R

/**
 * Every element of featuredDealerResults must be a SearchResult, because binding casts each one
 * with as, which throws for any other cell type.
 */
class FeaturedDealerPageAdapter(private val application: TelsarioSearchApplication, private val featuredDealerResults: List<SearchResultCell>) : RecyclerView.Adapter<FeaturedDealerViewHolder>() {
    private val eventBus: EventBus = application.eventBus

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedDealerViewHolder {
        val featuredDealerLayout = LayoutInflater.from(parent.context).inflate(R.layout.featured_dealer_cell, parent, false)

        // The three-argument constructor is the one that registers the click listener, so cells
        // created here respond to taps.
        return FeaturedDealerViewHolder(featuredDealerLayout, application, eventBus)
    }

    override fun getItemCount(): Int {
        return featuredDealerResults.size
    }

    override fun onBindViewHolder(holder: FeaturedDealerViewHolder, position: Int) {
        val searchResult = featuredDealerResults.get(position) as SearchResult
        // This is stored before the rest of binding so that a tap on a recycled cell reports the
        // advert it now shows, not the one it showed before.
        holder.searchResult = searchResult

        // set thumbnail image for search result cell
        val bitmapCache = application.cache
        val httpClient = application.httpClient
        val context = application.applicationContext

        setImage(bitmapCache, searchResult,holder, httpClient, context)

        holder.price?.text = searchResult.price
        // Year and make share one view; for example, year 2015 and make Ford show as "2015 Ford".
        holder.make?.text = String.format("%s %s", searchResult.year, searchResult.make)
        holder.model?.text = searchResult.model
        // A null derivative leaves the variant text null instead of formatting it.
        holder.variant?.text = searchResult.derivative?.toLowerCase()
        holder.imageCount?.text = searchResult.imageCount.toString()

        LogFactory.logCrashlytics("FeaturedDealerPageAdapter", "bound view $position")
    }

    private fun setImage(bitmapCache: ATCacheManager,
                         searchResult: SearchResult,
                         holder: FeaturedDealerViewHolder,
                         httpClient: AutotraderHttpClient,
                         context: Context) {
        // The placeholder bitmap is decoded from resources again on every bind.
        ImageDownloadHelper.loadBitmap(
                bitmapCache,
                ImageModel(formatImage(searchResult.masterBigImage, context), httpClient, null),
                holder.imageView, context.resources,
                BitmapFactory.decodeResource(context.resources, R.drawable.czlistingsnoimage)
        )
    }

    /**
     * Returns null for a null uri. Otherwise it asks formatImageUriWithWidthAndHeight for a uri
     * that carries the cell's image size in pixels, read from the width and height dimension
     * resources.
     */
    private fun formatImage(uri: String?, context: Context): String? {
        return if (uri != null) {
            val width = context.resources.getDimensionPixelSize(R.dimen.search_result_image_width)
            val height = context.resources.getDimensionPixelSize(R.dimen.search_result_image_height)
            formatImageUriWithWidthAndHeight(uri, width, height)
        } else {
            null
        }
    }
}
