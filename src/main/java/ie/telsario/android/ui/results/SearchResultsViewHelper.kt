/*
 * Gives the results rows the application services they need and a few layout helpers. It reads
 * resources, the event bus, the garage service and the app preferences from the application once,
 * at construction. It also holds a single SearchResultsRowBinder, which is returned for every
 * result type. The row binder calls back into this class to check whether an advert is saved, to
 * fire save and remove events, and to get the user's stored location.
 */
package ie.telsario.android.ui.results

import android.content.res.Resources
import android.location.Location
import android.widget.AbsListView

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.results.SearchResultsType
import ie.telsario.android.preferences.AppPreferences
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.garage.GarageService

import merlin.search.android.R

class SearchResultsViewHelper(val application: TelsarioSearchApplication) {

    private val resources: Resources = application.resources
    private val eventBus: EventBus = application.eventBus
    private val garageService: GarageService = application.garageService
    private val resultsBinder: SearchResultsRowBinder = SearchResultsRowBinder()
    private val preferences: AppPreferences = application.applicationPreferences

    /**
     * Returns the same binder instance for every type, since only one binder exists.
     */
    val binderForType: SearchResultBinder<*, *>
        get() =
            resultsBinder

    /**
     * MPU and MFD results have their own layouts, and every other type uses the standard result
     * cell.
     */
    fun getLayoutIdForType(type: SearchResultsType) = when (type) {
        SearchResultsType.MPU -> R.layout.recycler_result_cell
        SearchResultsType.MFD -> R.layout.featured_dealer_container
        else -> R.layout.search_results_cell
    }

    fun getColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }

    fun fireEvent(event: SystemEvent, params: Map<EventKey, Any>) {
        eventBus.activateSystemEvent(event, params)
    }

    fun isAdvertSaved(advertId: String): Boolean {
        return garageService.isAdvertSaved(advertId)
    }

    /**
     * Builds a Location only when both stored coordinate strings are non-empty, and returns null
     * otherwise. The row binder then hides the distance label.
     */
    fun getCurrentLocation(): Location? {
        var location: Location? = null
        val resultsLocation = preferences.usersLocation
        if (resultsLocation.latitude.isNotEmpty() && resultsLocation.longitude.isNotEmpty()) {
            location = Location("")
            location.latitude = resultsLocation.latitude.toDouble()
            location.longitude = resultsLocation.longitude.toDouble()
        }
        return location
    }

    companion object {

        /**
         * True when the first and the last items are both visible, meaning the whole list fits on
         * screen. For example, with count 5, first 0 and last 4, it returns true. A null view
         * gives false.
         */
        fun listNotScrollable(resultsView: AbsListView?): Boolean {
            return resultsView != null && resultsView.lastVisiblePosition == resultsView.count - 1 && resultsView.firstVisiblePosition == 0
        }
    }
}
