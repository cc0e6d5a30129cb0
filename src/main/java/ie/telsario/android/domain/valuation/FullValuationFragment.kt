/*
 * Shows the details of one vehicle valuation and wires the follow-up actions: selling the car,
 * starting a new valuation and viewing similar cars. A caller supplies the valuation, plus a host
 * view on tablets, through setValuation before the view is created. onViewCreated then fills
 * either this fragment's own layout or that host view through setupView. setupView writes each
 * formatted field and marks the valuation as seen. It then stores the valuation, refreshes the
 * valuation notification, and loads make, model and year range into the shared search criteria
 * used by the search-result event.
 */
package ie.telsario.android.domain.valuation

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.search.SearchRefinement
import ie.telsario.android.domain.search.SimpleSearchParameter
import ie.telsario.android.helpers.EnvironmentSwitch
import ie.telsario.android.helpers.NavigationHelper
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.ui.BaseNavigationFragment
import ie.telsario.android.ui.navigation.NavigationRoute
import ie.telsario.android.ui.search.SearchManager

import merlin.search.android.R

class FullValuationFragment : BaseNavigationFragment() {
    /**
     * Set only through setValuation. While it is null, onViewCreated leaves the layout unfilled.
     */
    private var valuation: VehicleValuation? = null
    /**
     * Host view supplied by a tablet caller. On tablets the valuation is drawn into this view
     * instead of the fragment's own layout.
     */
    private var tabletView: View? = null

    init {
        if (tabletView != null && valuation != null) {
            setupView(tabletView!!, valuation!!, true)
        }
    }
    override val navigationRoute: NavigationRoute
        get() = NavigationRoute.SEARCH_CARS

    fun setValuation(valuation: VehicleValuation, tabletView: View?) {
        this.valuation = valuation
        this.tabletView = tabletView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.full_valuation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Phones draw into the layout that was just inflated, and tablets draw into tabletView.
        // Nothing is drawn when a needed value is missing.
        if (!resources.getBoolean(R.bool.isTablet)) {
            if (valuation != null) {
                setupView(view, valuation!!, false)
            }
        } else {
            if (tabletView != null && valuation != null) {
                setupView(tabletView!!, valuation!!, true)
            }
        }
    }

    /**
     * Every child is looked up inside the full_val container. The given view must therefore
     * contain that container, whether it is this fragment's layout or a tablet host.
     */
    fun setupView(view: View, valuation: VehicleValuation, isTablet: Boolean) {
        val fullValuationLayout: View = view.findViewById(R.id.full_val)
        fullValuationLayout.visibility = View.VISIBLE

        val regText = fullValuationLayout.findViewById<TextView>(R.id.full_val_reg)
        val mileageText = fullValuationLayout.findViewById<TextView>(R.id.full_val_mileage)
        val makeText = fullValuationLayout.findViewById<TextView>(R.id.full_val_make)
        val yearText = fullValuationLayout.findViewById<TextView>(R.id.full_val_year)
        val bodyTypeText = fullValuationLayout.findViewById<TextView>(R.id.full_val_body_type)
        val fuelTypeText = fullValuationLayout.findViewById<TextView>(R.id.full_val_fuel_type)
        val transmissionText = fullValuationLayout.findViewById<TextView>(R.id.full_val_transmission)
        val priceText = fullValuationLayout.findViewById<TextView>(R.id.full_val_price)

        val sellButton = fullValuationLayout.findViewById<Button>(R.id.full_val_sell_button)
        val newValuationLayout = fullValuationLayout.findViewById<ConstraintLayout>(R.id.full_val_new_valuation)
        val viewSimilarLayout = fullValuationLayout.findViewById<View>(R.id.full_val_view_similar)

        val cartellLogo = fullValuationLayout.findViewById<View>(R.id.cartell_logo)
        val emptyState = fullValuationLayout.findViewById<View>(R.id.empty_state)
        val group = fullValuationLayout.findViewById<View>(R.id.group)

        // Switches from the empty state to the populated one. The view-similar entry is set to
        // GONE here, although a click listener is attached to it below.
        emptyState.visibility = View.GONE
        cartellLogo.visibility = View.VISIBLE
        group.visibility = View.VISIBLE
        viewSimilarLayout.visibility = View.GONE

        regText.text = valuation.formattedRegistration()
        regText.visibility = View.VISIBLE
        mileageText.text = valuation.formattedMileage()
        mileageText.visibility = View.VISIBLE
        makeText.text = valuation.formattedMakeAndModel()
        makeText.visibility = View.VISIBLE
        yearText.text = valuation.formattedNewYear()
        yearText.visibility = View.VISIBLE
        bodyTypeText.text = valuation.formattedBodyType()
        bodyTypeText.visibility = View.VISIBLE
        fuelTypeText.text = valuation.formattedFuelType()
        fuelTypeText.visibility = View.VISIBLE
        transmissionText.text = valuation.formattedTransmission()
        transmissionText.visibility = View.VISIBLE
        // The price gets a trailing asterisk, so a formatted price of 5,000 is shown as 5,000*.
        priceText.text = "${valuation.formattedPrice()}*"
        priceText.visibility = View.VISIBLE

        // The seen flag is set before the insert so the stored record carries it. The notification
        // is refreshed after the insert, so it runs after the stored copy is updated. The view
        // model here is built directly on the application object, not obtained from a provider.
        valuation.hasBeenSeen = true
        EnvironmentSwitch.getInstance().telsarioSearchApplication.let {
            ValuationViewModel(it as Application).insert(valuation)
        }
        ValuationNotificationHelper.updateNotification()
        val app = EnvironmentSwitch.getInstance().telsarioSearchApplication
        // Selling posts a system event carrying the valuation sell link-tracking data instead of
        // navigating directly.
        sellButton.setOnClickListener {
            app.getEventBus().activateSystemEvent(SystemEvent.LAUNCH_SELL_ACTIVITY,
                    EventBus.createEventParam(EventKey.LINK_TRACK_DATA, LinkTracker.valuationSellMyCar()))
        }

        // Only required for the mobile version
        if (isTablet) {
            // The new-valuation entry is hidden on tablets. On phones it opens the add-valuation
            // form through this fragment's manager, which must still be attached when tapped.
            newValuationLayout.visibility = View.GONE
        } else {
            newValuationLayout.visibility = View.VISIBLE
            newValuationLayout.setOnClickListener {
                NavigationHelper.launchAddValuationFormFragment(fragmentManager!!)
            }
        }

        // The refinements are added to the shared criteria every time setupView runs, before any
        // click. The criteria therefore already hold make, model and year range whenever the
        // search-result event fires.
        val searchManager = SearchManager.getInstance()
        searchManager.searchCriteria.addRefinement(SearchRefinement.MAKE, SimpleSearchParameter(valuation.make))
        searchManager.searchCriteria.addRefinement(SearchRefinement.MODEL, SimpleSearchParameter(valuation.model))
        searchManager.searchCriteria.addRefinement(SearchRefinement.MIN_YEAR, SimpleSearchParameter(valuation.formattedMinYear()))
        searchManager.searchCriteria.addRefinement(SearchRefinement.MAX_YEAR, SimpleSearchParameter(valuation.formattedMaxYear()))
        viewSimilarLayout.setOnClickListener {
            app.getEventBus().activateSystemEvent(SystemEvent.LAUNCH_VALUATION_SEARCH_RESULT)
        }
    }
}
