/*
 * Binds one search-result row of the results list to its advert data and builds that row's view.
 * The inflate method inflates the layout that SearchResultsViewHelper picks for the result type,
 * collects the child views into a SearchResultViewHolder and stores the holder as the view's tag.
 * On each bind, the save checkbox is synced with the garage state and then, only when the holder
 * now shows a different advert, the text, icons, images and distance are filled in. Garage state,
 * current location and event dispatch all come through SearchResultsViewHelper. Tapping the save
 * checkbox fires a save or remove request and locks the button for a short time.
 */
package ie.telsario.android.ui.results

import android.content.Context
import android.graphics.BitmapFactory
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.results.SearchResult
import ie.telsario.android.domain.results.SearchResultsType
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.http.AutotraderHttpClient
import ie.telsario.android.persistence.cache.ATCacheManager
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.ui.image.task.ImageDownloadHelper
import ie.telsario.android.ui.image.task.ImageModel
import ie.telsario.android.util.formatImageUriWithWidthAndHeight

import merlin.search.android.R

import org.apache.commons.lang3.StringUtils

class SearchResultsRowBinder : SearchResultBinder<SearchResultViewHolder?, SearchResult?> {

    /**
     * Returns true only when the holder was switched to a different advert and fully rebound. If
     * the holder already shows advert "A" and the result is "A", only the checkbox is resynced and
     * false comes back. A null result hides the cell and returns false, and a null holder does
     * nothing.
     */
    override fun bind(context: Context, holder: SearchResultViewHolder?, searchResult: SearchResult?, httpClient: AutotraderHttpClient, viewHelper: SearchResultsViewHelper, bitmapCache: ATCacheManager, searchCriteria: SearchCriteria): Boolean {

        if (holder != null) {
            if (searchResult != null) {

                val needToUpdate = (!StringUtils.equals(searchResult.advertId, holder.advertId))

                // This runs before holder.advertId is updated, so setSaveButton still sees the old
                // id and can tell that the holder is being reused for another advert.
                setSaveButton(viewHelper, searchResult, searchCriteria, holder)

                // no need to cycle through bindings etc. if we have already bound to this holder
                if (needToUpdate) {
                    // The new id is stored first so that a later bind of the same advert skips the
                    // full rebind.
                    holder.advertId = searchResult.advertId
                    setAdvertInfo(searchResult, holder, viewHelper.getCurrentLocation(), bitmapCache, httpClient, context)
                    holder.searchResult = searchResult
                }
                return needToUpdate
            } else {
                // hide the view
                holder.searchResultCell?.visibility = View.GONE
            }
        }
        return false
    }

    /**
     * The checked state is refreshed on every bind, because saving can change outside this row.
     * The click listener is replaced only when the advert changes, so the lambda holds the current
     * result and criteria and not those of an advert the recycled holder showed before.
     */
    private fun setSaveButton(viewHelper: SearchResultsViewHelper, searchResult: SearchResult, searchCriteria: SearchCriteria, holder: SearchResultViewHolder) {

        val saveButton = holder.saveButton as CheckBox

        setSavedButtonDrawable(searchResult, viewHelper, saveButton)

        if (searchResult.advertId != holder.advertId) {
            (holder.saveButton as CheckBox)
                    .setOnClickListener { saveOrRemoveClick(viewHelper, searchResult, searchCriteria, holder) }
        }
    }

    private fun setSavedButtonDrawable(searchResult: SearchResult, viewHelper: SearchResultsViewHelper, saveButton: CheckBox) {
        // A null advertId is checked as an empty string.
        val isInGarage = viewHelper.isAdvertSaved(searchResult.advertId ?: "")
        saveButton.isChecked = isInGarage
    }

    /**
     * Asks the garage whether the advert is already saved and fires either a remove request, with
     * the id wrapped in a list, or a save request, with the single id plus link-tracking data
     * built from the search's navigation route. In both branches the button is disabled and
     * re-enabled 500 ms later by PostDelayedAnimationRunnable, so repeated taps cannot send
     * duplicate requests while the first one is handled.
     */
    private fun saveOrRemoveClick(viewHelper: SearchResultsViewHelper,
                                  searchResult: SearchResult?,
                                  searchCriteria: SearchCriteria?,
                                  holder: SearchResultViewHolder) {
        if (viewHelper.isAdvertSaved(searchResult!!.advertId ?: "")) {
            viewHelper.fireEvent(SystemEvent.REQUEST_REMOVE_ADVERTS, EventBus.createEventParam(EventKey.ADVERT_ID, listOf(searchResult.advertId)))

            val saveButton = holder.saveButton as AppCompatCheckBox
            saveButton.isEnabled = false
            saveButton.postDelayed(PostDelayedAnimationRunnable(holder.saveButton as AppCompatCheckBox), 500)

        } else {
            val params = HashMap<EventKey, Any>()
            params[EventKey.ADVERT_ID] = searchResult.advertId ?: ""
            params[EventKey.LINK_TRACK_DATA] = LinkTracker.saveAdvertFromSearchResults(searchCriteria!!.navigationRoute)

            viewHelper.fireEvent(SystemEvent.REQUEST_SAVE_ADVERT, params)

            val saveButton = holder.saveButton as AppCompatCheckBox
            saveButton.isEnabled = false
            saveButton.postDelayed(PostDelayedAnimationRunnable(holder.saveButton as AppCompatCheckBox), 500)
        }
    }

    /**
     * Keeps a freshly inflated cell hidden until its first bind makes it visible.
     */
    private fun resetAdvertInfo(holder: SearchResultViewHolder) {
        holder.searchResultCell?.visibility = View.GONE
    }

    /**
     * Fills every field of the row from the result. Fields whose view is missing from the chosen
     * layout are skipped through the null-safe calls. The whole cell is made visible only at the
     * end.
     */
    private fun setAdvertInfo(searchResult: SearchResult,
                              holder: SearchResultViewHolder,
                              location: Location?,
                              bitmapCache: ATCacheManager,
                              httpClient: AutotraderHttpClient,
                              context: Context) {

        holder.price?.text = searchResult.price
        holder.make?.text = searchResult.make
        holder.model?.text = searchResult.model

        // With no description the text is cleared, and the view's visibility is left as it is.
        if (searchResult.advertDescription != null) {
            holder.variant?.text = searchResult.advertDescription?.trim()
            holder.variant?.visibility = View.VISIBLE
        } else {
            holder.variant?.text = ""
        }

        val regAndMileage: String?

        when {
            searchResult.mileageKms == null && searchResult.year == null -> {
                regAndMileage = ""
                holder.regAndMileage?.visibility = View.GONE
            }
            searchResult.mileageKms == null -> {
                regAndMileage = searchResult.year.toString()
                holder.regAndMileage?.visibility = View.VISIBLE
            }
            searchResult.year != null -> {
                regAndMileage = "${searchResult.year} - ${searchResult.mileageKms}"
                holder.regAndMileage?.visibility = View.VISIBLE
            }
            else -> {
                regAndMileage = ""
            }
        }

        holder.regAndMileage?.text = regAndMileage

        holder.county?.text = searchResult.advertiserCounty

        // With at least one image, the count is shown and the main picture is loaded
        // asynchronously. Otherwise the no-image drawable is set directly.
        if (searchResult.imageCount > 0) {
            holder.imageCount?.visibility = View.VISIBLE
            holder.imageCount?.text = searchResult.imageCount.toString()
            setImage(bitmapCache, searchResult, holder, httpClient, context)
        } else {
            holder.imageCount?.visibility = View.GONE
            holder.searchResultCellImage?.setImageResource(R.drawable.czlistingsnoimage)

        }

        // The extra two-image strip needs more than two images, because it reads image indexes 1
        // and 2. It also needs the Messo flag, and it is only shown when the isTablet resource is
        // false. For example, imageCount 3 on a phone shows it, and imageCount 2 hides it.
        if (searchResult.imageCount > 2 && searchResult.isMessoAdvert && !context.resources.getBoolean(R.bool.isTablet)) {

            setMessoImages(bitmapCache, searchResult, holder, httpClient, context)

        } else {
            holder.messoContainer?.visibility = View.GONE
        }

        // This must run before distanceFromPostcode is read below, because it computes that value
        // from the given location.
        searchResult.buildDistanceFromLocation(location)

        // With no known location, or a distance of "0", the distance label is hidden.
        if (location != null && (searchResult.distanceFromPostcode != "0")) {

            holder.distance?.visibility = View.VISIBLE
            holder.distance?.text = searchResult.distanceFromPostcode

        } else {

            holder.distance?.visibility = View.GONE

        }

        // Trade premium adverts show the dealer's name. Private premium adverts show a fixed label
        // instead.
        if (searchResult.isPremiumAdvert) {

            if (searchResult.isTrade) {

                holder.pslDealerName?.text = searchResult.dealerName
                holder.pslHeader?.visibility = View.VISIBLE
                holder.sellerType?.text = "Dealer"

            } else {

                holder.pslDealerName?.text = "Premium Private Advert"
                holder.sellerType?.text = "Private Seller"

            }

            holder.pslHeader?.visibility = View.VISIBLE


        } else {
            holder.pslHeader?.visibility = View.GONE
        }

        if (searchResult.youTubeVideoId != null) {
            holder.video?.visibility = View.VISIBLE
        } else {
            holder.video?.visibility = View.GONE
        }

        if (searchResult.threeSixtySpinId != null) {
            holder.threeSixty?.visibility = View.VISIBLE
        } else {
            holder.threeSixty?.visibility = View.GONE
        }

        holder.searchResultCell?.visibility = View.VISIBLE
    }

    /**
     * Loads the main image through the bitmap cache at the size given by the row's image
     * dimensions. The no-image drawable is decoded as the placeholder used while loading.
     */
    private fun setImage(bitmapCache: ATCacheManager, searchResult: SearchResult, holder: SearchResultViewHolder, httpClient: AutotraderHttpClient, context: Context) {

        holder.searchResultCellImage?.visibility = View.VISIBLE
        ImageDownloadHelper.loadBitmap(bitmapCache, ImageModel(
                formatImage(searchResult.masterBigImage, context), httpClient, null), holder.searchResultCellImage, context.resources,
                BitmapFactory.decodeResource(context.resources, R.drawable.czlistingsnoimage))
    }

    /**
     * A null URI stays null. Otherwise the URI is rewritten to request the row image's pixel width
     * and height.
     */
    private fun formatImage(uri: String?, context: Context): String? =
            if (uri != null)
                formatImageUriWithWidthAndHeight(
                        uri,
                        context.resources.getDimensionPixelSize(R.dimen.search_result_image_width),
                        context.resources.getDimensionPixelSize(R.dimen.search_result_image_height))
            else null

    /**
     * Same as formatImage, but with the smaller dimensions of the two strip images.
     */
    private fun formatMessoImage(uri: String?, context: Context): String? =
            if (uri != null)
                formatImageUriWithWidthAndHeight(
                        uri,
                        context.resources.getDimensionPixelSize(R.dimen.search_result_messo_image_width),
                        context.resources.getDimensionPixelSize(R.dimen.search_result_messo_image_height))
            else null

    /**
     * Shows the strip and loads the second and third advert images, at indexes 1 and 2, into the
     * two strip views. Any exception thrown here is caught and ignored, so the row still binds,
     * and the container stays visible.
     */
    private fun setMessoImages(bitmapCache: ATCacheManager, searchResult: SearchResult,
                               holder: SearchResultViewHolder, httpClient: AutotraderHttpClient,
                               context: Context) {
        try {
            holder.messoContainer?.visibility = View.VISIBLE
            val imageModel1 = ImageModel(
                    formatMessoImage(searchResult.messoImages[1], context), httpClient, null)
            val imageModel2 = ImageModel(
                    formatMessoImage(searchResult.messoImages[2], context), httpClient, null)
            ImageDownloadHelper.loadBitmap(bitmapCache, imageModel1, holder.messoImage1, context.resources,
                    BitmapFactory.decodeResource(context.resources, R.drawable.czlistingsnoimage))
            ImageDownloadHelper.loadBitmap(bitmapCache, imageModel2, holder.messoImage2, context.resources,
                    BitmapFactory.decodeResource(context.resources, R.drawable.czlistingsnoimage))
        } catch (e: Exception) { }
    }

    /**
     * Inflates with no parent, so the row's layout params come from the list when the view is
     * attached. Missing IDs give null fields, which setAdvertInfo skips.
     */
    override fun inflate(inflater: LayoutInflater, type: SearchResultsType, viewHelper: SearchResultsViewHelper): View {
        val view = inflater.inflate(viewHelper.getLayoutIdForType(type), null)
        val searchResultViewHolder = SearchResultViewHolder(view)
        searchResultViewHolder.price = view.findViewById(R.id.price) as TextView?
        searchResultViewHolder.financePrice = view.findViewById(R.id.finance_price) as TextView?
        searchResultViewHolder.make = view.findViewById(R.id.make) as TextView?
        searchResultViewHolder.model = view.findViewById(R.id.model) as TextView?
        searchResultViewHolder.regAndMileage = view.findViewById(R.id.reg_mileage) as TextView?
        searchResultViewHolder.variant = view.findViewById(R.id.variant) as TextView?
        searchResultViewHolder.pslHeader = view.findViewById(R.id.psl_header)
        searchResultViewHolder.pslDealerName = view.findViewById(R.id.psl_dealer_name) as TextView?
        searchResultViewHolder.sellerType = view.findViewById(R.id.seller_type) as TextView?
        searchResultViewHolder.distance = view.findViewById(R.id.distance) as TextView?
        searchResultViewHolder.county = view.findViewById(R.id.county) as TextView?
        searchResultViewHolder.saveButton = view.findViewById(R.id.save_button)
        searchResultViewHolder.imageCount = view.findViewById(R.id.image_count) as TextView?
        searchResultViewHolder.video = view.findViewById(R.id.video_icon) as ImageView?
        searchResultViewHolder.threeSixty = view.findViewById(R.id.three_sixty_icon) as ImageView?
        searchResultViewHolder.searchResultCellImage = view.findViewById(R.id.search_result_cell_image) as ImageView?
        searchResultViewHolder.messoImage1 = view.findViewById(R.id.messo_image_1) as ImageView?
        searchResultViewHolder.messoImage2 = view.findViewById(R.id.messo_image_2) as ImageView?
        resetAdvertInfo(searchResultViewHolder)
        // Storing the holder as the tag lets the list's adapter get it back when the view is
        // recycled.
        view.tag = searchResultViewHolder
        return view
    }

    /**
     * Re-enables the save checkbox after the delay set in saveOrRemoveClick.
     */
    private class PostDelayedAnimationRunnable(private val saveButton: CheckBox) : Runnable {

        override fun run() {
            saveButton.isEnabled = true
        }
    }
}
