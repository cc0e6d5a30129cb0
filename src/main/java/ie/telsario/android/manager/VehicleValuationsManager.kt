/*
 * Sends vehicle valuation queries to VehicleValuationRequest through one shared instance and
 * counts each request it starts.
 */
package ie.telsario.android.manager

import ie.telsario.android.domain.valuation.VehicleValuationQuery
import ie.telsario.android.service.valuations.VehicleValuationRequest

class VehicleValuationsManager {

    companion object {
        val instance = VehicleValuationsManager()
    }

    var queriesInProgress = 0

    fun queueValuationQuery(query: VehicleValuationQuery) {
        // A null query string skips the request and leaves queriesInProgress unchanged.
        query.buildQueryString()?.let {
            queriesInProgress++
            VehicleValuationRequest().execute(it)
        }
    }

}
