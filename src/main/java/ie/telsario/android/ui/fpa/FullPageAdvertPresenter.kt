/*
 * Binds one FullPageAd into a fragment view whose child views are held by FpaViewHolder, and sends
 * user actions (call, email, directions, website, expert reviews) back to a host callback. The
 * constructor inflates the holder and reads the tablet flag. load must run before any populate
 * step, click handler or update, because they all read the lateinit fullPageAd that load sets.
 * load resets the holder, shows the loaded panel, builds the gallery and then fills each section
 * in order. The showLoadingState, showLoadedState and showErrorState methods switch between the
 * three panels, and the placeholder animation loops between its two motion states.
 */
package ie.telsario.android.ui.fpa

import android.content.res.Resources
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.GridLayoutManager

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.banners.AbstractBannerManager
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.search.SearchLocation
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper
import ie.telsario.android.ui.fpa.keyFacts.KeyFactsAdapter
import ie.telsario.android.ui.fpa.keyFacts.KeyFactsFactory
import ie.telsario.android.ui.fpa.tcFPAContentAreas.FPAGalleryCell
import ie.telsario.android.ui.motion.MotionLayoutTransitionListener

import merlin.search.android.R

class FullPageAdvertPresenter(
	val view: View,
	private val fullPageAdvertFragmentCallback: FullPageAdvertPresenterCallback,
	private val fullPageAdvertClickListeners: FPAClickListeners,
	private val fromCompare: Boolean
) {

	companion object {
		@JvmField
		val layoutId: Int = R.layout.fragment_full_page_advert
	}

	/**
	 * Reading this before load throws UninitializedPropertyAccessException, and that includes
	 * update() and any click listener that fires early.
	 */
	private lateinit var fullPageAd: FullPageAd

	/**
	 * Assigned only in populateDealerSection, when a trade dealer has a valid location.
	 */
	private var mapViewFragment: FullPageAdvertMapViewFragment? = null

	/**
	 * The gallery from the latest loadImages call; getSelectedImageIndex reads its position so a
	 * caller can keep the current image across reloads.
	 */
	private var galleryCell: FPAGalleryCell? = null

	private var fpaViewHolder: FpaViewHolder

	private var resources: Resources
	private var isTablet: Boolean = false

	/**
	 * The holder must be inflated before any method reads its views, and all of them go through
	 * fpaViewHolder.
	 */
	init {
		fpaViewHolder = FpaViewHolder()
		fpaViewHolder.inflate(view)

		resources = view.context.resources
		isTablet = resources.getBoolean(R.bool.isTablet)
	}

	fun load(fullPageAd: FullPageAd, selectedImageIndex: Int, location: SearchLocation?) {
		fpaViewHolder.reset()

		this.fullPageAd = fullPageAd

		fpaViewHolder.advertLoadedView?.visibility = View.VISIBLE
		fpaViewHolder.advertLoadingPlaceholderView?.visibility = View.GONE
		fpaViewHolder.advertFailedView?.visibility = View.GONE

		loadImages(selectedImageIndex)
		populateTitleSection()
		populatePriceSection()
		populateFinancePriceSection()
		populateKeyFactsSection()
		populateDescriptionSection()
		populateDealerSection()
		populateExpertReviewSection()
		setUpCallButton()
		setUpEmailButton()
	}

	fun loadImages(selectedImageIndex: Int) {
		// A new cell is built on every call and replaces the previous one. The application context
		// is cast to TelsarioSearchApplication, so a different Application type makes this call
		// throw ClassCastException.
		val cell = FPAGalleryCell()
		cell.buildGalleryAdapter(view.context.applicationContext as TelsarioSearchApplication,
			view.context, fullPageAd)
		cell.populateView(view, fullPageAd)
		galleryCell = cell
	}

	private fun populateTitleSection() {
		fpaViewHolder.makeModelText?.text = fullPageAd.makeModel
		fpaViewHolder.variantText?.text = fullPageAd.derivative
	}

	private fun populatePriceSection() {
		fpaViewHolder.priceText?.text = fullPageAd.price
	}

	private fun populateFinancePriceSection() {
		// Always hidden; no code here fills the finance cell.
		fpaViewHolder.financePriceCell?.visibility = View.GONE
	}

	private fun populateKeyFactsSection() {
		fpaViewHolder.keyFactsRecyclerView?.let{ recyclerView ->
			val keyFactsViews = KeyFactsFactory.keyFactViewsByCreatingForCars(fullPageAd)
			// The column count comes from an integer resource, so it can differ by configuration;
			// with a value of 2, six key facts fill three rows.
			val layoutManager = GridLayoutManager(view.context, recyclerView.resources.getInteger(R.integer.fpa_key_fact_column_count))
			recyclerView.layoutManager = layoutManager
			recyclerView.adapter = KeyFactsAdapter(keyFactsViews, fullPageAd.channel)
			recyclerView.visibility = View.VISIBLE
		}
	}

	private fun populateDescriptionSection() {
		fpaViewHolder.descriptionText?.text = fullPageAd.advertDescription
	}

	private fun populateDealerSection() {
		AdvertiserHelper.setShowLocationLinkText(fpaViewHolder.sellerDistanceFrom, fullPageAd)

		fpaViewHolder.sellerPhoneText?.text = fullPageAd.advertiserPhoneNumber1
		fpaViewHolder.sellerPhoneText?.setOnClickListener {
			fullPageAdvertFragmentCallback.callSeller(fullPageAd)
		}

		// For a trade seller whose dealer has no valid location, the map, directions and website
		// views are left as they are, keeping whatever visibility the holder gives them.
		if (fullPageAd.isTrade) {
			// Set dealer name
			fpaViewHolder.sellerNameText?.text = fullPageAd.dealerName

			// Load if the dealer has a valid location
			if (fullPageAd.dealer?.hasValidLocation() == true) {
				fpaViewHolder.sellerMap?.visibility = View.VISIBLE
				mapViewFragment = fullPageAdvertFragmentCallback.loadMap(fullPageAd)

				fpaViewHolder.sellerDirections?.visibility = View.VISIBLE
				fpaViewHolder.sellerWebsite?.visibility = View.VISIBLE

				fpaViewHolder.sellerDirections?.setOnClickListener {
					fullPageAdvertFragmentCallback.getDealerDirections(fullPageAd)
				}
				fpaViewHolder.sellerWebsite?.setOnClickListener {
					fullPageAdvertFragmentCallback.visitSellerWebsite(fullPageAd)
				}
			}
		} else {
			fpaViewHolder.sellerMap?.visibility = View.GONE
			fpaViewHolder.sellerDirections?.visibility = View.GONE
			fpaViewHolder.sellerWebsite?.visibility = View.GONE
			// Private sellers show a fixed string in place of a name, and the dealer-only views
			// are hidden.
			fpaViewHolder.sellerNameText?.text = resources.getText(R.string.privateSeller)
		}
	}

	private fun populateExpertReviewSection() {
		// A reviewCount of zero or below hides the cell; a count of 1 or more shows it and makes
		// it clickable.
		if (fullPageAd.reviewCount > 0) {
			//set visibility
			fpaViewHolder.expertReviewCell?.visibility = View.VISIBLE

			//Set on click listeners
			fpaViewHolder.expertReviewCell?.setOnClickListener {
				fullPageAdvertFragmentCallback.openExpertReviews(fullPageAd)
			}

		} else {
			fpaViewHolder.expertReviewCell?.visibility = View.GONE
		}
	}

	fun loadBanner(bannerManager: AbstractBannerManager?, bannerView: View?) {
		// The banner is added only when the container, manager and view are all non-null;
		// otherwise the call does nothing. The !! below depends on this check.
		if (fpaViewHolder.bannerAdViewContainer != null && bannerManager != null && bannerView != null) {
			bannerManager.addBannerView(bannerView,
				fpaViewHolder.bannerAdViewContainer!!)
		}
	}

	private fun setUpCallButton() {
		fpaViewHolder.callSellerButton?.setOnClickListener {
			fullPageAdvertFragmentCallback.callSeller(fullPageAd)
		}
	}

	private fun setUpEmailButton() {
		fpaViewHolder.emailSellerButton?.setOnClickListener {
			fullPageAdvertFragmentCallback.emailSeller(fullPageAd)
		}
	}

	fun getSelectedImageIndex(): Int {
		// Before loadImages has run, a throwaway cell is created only to read its default
		// selectedImagePos.
		val galleryCell = this.galleryCell ?: FPAGalleryCell()
		return galleryCell.selectedImagePos
	}

	fun showLoadingState() {
		fpaViewHolder.advertLoadedView?.visibility = View.GONE
		fpaViewHolder.advertLoadingPlaceholderView?.visibility = View.VISIBLE
		fpaViewHolder.advertFailedView?.visibility = View.GONE
		animatePlaceholder()
	}

	fun showLoadedState() {
		fpaViewHolder.advertLoadedView?.visibility = View.VISIBLE
		fpaViewHolder.advertLoadingPlaceholderView?.visibility = View.GONE
		fpaViewHolder.advertFailedView?.visibility = View.GONE
		animatePlaceholder()
	}

	fun animatePlaceholder() {
		// Each call installs a new listener in place of the last one. Reaching the end state
		// starts a transition back to the start, and reaching the start goes to the end again, so
		// the placeholder keeps moving back and forth.
		fpaViewHolder.placeholder?.setTransitionListener(object : MotionLayoutTransitionListener {
			override fun onTransitionCompleted(layout: MotionLayout, currentId: Int) {
				if (currentId == layout.endState) {
					fpaViewHolder.placeholder?.transitionToStart()
				}

				if (currentId == layout.startState) {
					fpaViewHolder.placeholder?.transitionToEnd()
				}
			}
		});

		fpaViewHolder.placeholder?.apply {
			// Starts the first leg; the listener above keeps it going after that.
			transitionToEnd()
		}
	}

	/**
	 * Only the failed and placeholder panels change here; the loaded panel keeps its current
	 * visibility.
	 */
	fun showErrorState() {
		fpaViewHolder.advertFailedView?.visibility = View.VISIBLE
		fpaViewHolder.advertLoadingPlaceholderView?.visibility = View.GONE
	}

	/**
	 * Refreshes only the expert review section, for example after reviewCount changes, and needs a
	 * prior load.
	 */
	fun update() {
		populateExpertReviewSection()
	}

	interface FullPageAdvertPresenterCallback {
		fun callSeller(fullPageAd: FullPageAd)
		fun emailSeller(fullPageAd: FullPageAd?)
		fun loadMap(fullPageAd: FullPageAd?): FullPageAdvertMapViewFragment
		fun getDealerDirections(fullPageAd: FullPageAd?)
		fun visitSellerWebsite(fullPageAd: FullPageAd?)
		fun openWebPage(url: String)
		fun updateActionBar(fullPageAd: FullPageAd?)
		fun getVideoODSTrackData(fullPageAd: FullPageAd?): ODSTrackBuilder
		fun openExpertReviews(fullPageAd: FullPageAd?)
	}

}
