/*
 * Drives the advert image gallery inside a full-page-ad view, filling a pager through
 * AdvertGalleryPageAdapter and keeping a "page of total" label in step with the selected image.
 * buildGalleryAdapter must run first, because it creates the adapter and stores the context that
 * populateGallery needs. populateView then supplies the container view and fills the gallery.
 * onResume refills it from the stored selectedImagePos, so the pager returns to the same image,
 * and onPause passes through to the adapter.
 */
package ie.telsario.android.ui.fpa.tcFPAContentAreas

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.ui.fpa.AdvertGalleryPageAdapter
import ie.telsario.android.ui.fpa.gallery.PagerContainer
import ie.telsario.android.ui.pager.PageChangedListener
import ie.telsario.android.util.MemoryHelper
import merlin.search.android.R

class FPAGalleryCell {

    var galleryAdapter: AdvertGalleryPageAdapter? = null
    /**
     * Zero-based index of the selected image; kept across refills so the pager can be put back on
     * the same page.
     */
    var selectedImagePos = 0

    var fullPageAd: FullPageAd? = null
    var application: TelsarioSearchApplication? = null
    var context: Context? = null
    var containerView: View? = null
    /**
     * The listener currently attached to the pager, kept so the next refill can detach it before
     * adding a new one.
     */
    private var pageChangeListener: PageChangedListener? = null

    fun populateView(view: View, fullPageAd: FullPageAd?) {
        this.containerView = view
        this.fullPageAd = fullPageAd

        if (fullPageAd != null) {
            populateGallery()
        }
    }

    fun onPause() {
        galleryAdapter?.onPause()
    }

    fun onResume() {
        if(this.fullPageAd != null) {
            populateGallery()
        }
    }


    /**
     * Without this call galleryAdapter and context stay null, and populateGallery then fills
     * nothing.
     */
    fun buildGalleryAdapter(application: TelsarioSearchApplication, context: Context, fullPageAd: FullPageAd?){
        galleryAdapter = AdvertGalleryPageAdapter(context, application.httpClient, application.cache)
        galleryAdapter?.setFullPageAd(fullPageAd)
        this.context = context
        this.application = application
        this.fullPageAd = fullPageAd
    }


    fun populateGallery() {
        // Nothing is filled unless the container view holds the indicator container.
        if(containerView?.findViewById<LinearLayout>(R.id.fpa_indicatorContainer) != null) {

            if (fullPageAd != null && context != null) {
                val imageList: MutableList<String> = mutableListOf()

                fullPageAd?.let { fullpage ->
                    if(fullpage.isExpired) {
                        imageList.add(AdvertGalleryPageAdapter.NO_IMAGES) // Placeholder image for expired adverts
                        galleryAdapter?.setExpired(true) // Tell the adapter the advert has expired
                    }else {
                        imageList.addAll(fullPageAd?.images as List<String>) // Add all available images
                        if (imageList.size == 0) {
                            imageList.add(AdvertGalleryPageAdapter.NO_IMAGES) // Make sure that some sort of image is loaded
                        }
                    }
                    Unit
                }

                galleryAdapter?.setImageList(imageList)
                galleryAdapter?.setChannel(fullPageAd?.channel)
                galleryAdapter?.notifyDataSetChanged()

                // Copied to a local so the nullable property can be smart-cast for the rest of the
                // block.
                val containerView = this.containerView
                if(containerView != null) {
                    val pagerContainer = containerView.findViewById<View>(R.id.fpa_pager_container) as PagerContainer

                    val page = containerView.findViewById<TextView>(R.id.fpa_pagePosition)
                    val pager = pagerContainer.viewPager

                    pager.adapter = galleryAdapter
                    // Each refill, including every onResume, builds a new listener; removing the
                    // old one first keeps listeners from stacking up on the pager.
                    pageChangeListener?.let { pager.removeOnPageChangeListener(it) }
                    val listener = object : PageChangedListener() {
                        override fun onPageSelected(position: Int) {
                            galleryAdapter?.let { adapter ->
                                this@FPAGalleryCell.selectedImagePos = position
                                adapter.setSelectedPosition(position)

                                if (adapter.count > 1) {
                                    // Positions are zero-based, so selecting position 1 of 5
                                    // images shows "2 of 5"; a single image hides the label.
                                    page.text = getGalleryPageString(this@FPAGalleryCell.selectedImagePos + 1, galleryAdapter?.count)
                                    page.visibility = View.VISIBLE
                                } else {
                                    page.text = ""
                                    page.visibility = View.GONE
                                }
                            }
                        }
                    }
                    pageChangeListener = listener
                    pager.addOnPageChangeListener(listener)
                    // The number of neighbouring pages the pager keeps alive comes from the shared
                    // memory strategy; clipChildren false lets pages draw outside the pager's
                    // bounds.
                    val strategy = MemoryHelper.MEMORY_STRATEGY
                    pager.offscreenPageLimit = strategy.pagerOffPageLimit
                    pager.pageMargin = 0
                    pager.clipChildren = false
                    pager.currentItem = selectedImagePos
                    // Sets the label for the restored position directly, using the same rule as
                    // the listener.
                    galleryAdapter?.let { adapter ->
                        if (adapter.count > 1) {
                            page.text = getGalleryPageString(selectedImagePos + 1, galleryAdapter?.count)
                            page.visibility = View.VISIBLE
                        } else {
                            page.text = ""
                            page.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }


    private fun getGalleryPageString(page: Int, total: Int?): String {
        return "$page of $total"
    }


    /**
     * Returns the zero-based index last set by the page listener, or 0 before any page is
     * selected.
     */
    fun getSelectedImageIndex(): Int {
        return this.selectedImagePos
    }


    fun layoutId(): Int = R.id.fpa_gallery_cell


}
