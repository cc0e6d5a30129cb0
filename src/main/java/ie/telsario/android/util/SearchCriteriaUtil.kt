/*
 * Helpers that wrap, flatten and duplicate SearchCriteria. Flattening keeps only the refinement
 * values the validator accepts and then adds the channel. Copying rebuilds a fresh criteria object
 * field by field. Null input yields an empty map or null.
 */
@file:JvmName("SearchCriteriaUtil")

package ie.telsario.android.util

import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.domain.search.SearchModel
import ie.telsario.android.domain.search.SearchRefinement
import ie.telsario.android.validation.SSSValidator

/*
 * Util functions for handling SearchCriteria.
 */

fun getSearchCriteriaForRequest(searchCriteria: SearchCriteria?,
                                shouldClear: Boolean): SearchModel {
    // The nullable criteria and the clear flag are passed straight to SearchModel without any
    // checks.
    return SearchModel(searchCriteria, shouldClear)
}

fun getSimpleSearchCriteria(searchCriteria: SearchCriteria?)
        : Map<SearchRefinement, String> {

    // A linked map keeps insertion order, so entries follow the criteria order with CHANNEL last;
    // a set channel replaces any CHANNEL value taken from the criteria.
    val simpleRefinements = linkedMapOf<SearchRefinement, String>()
    searchCriteria?.let {

        for ((key, value) in searchCriteria.criteria) {
            if (SSSValidator.shouldAddParameterValue(value, key)) {
                simpleRefinements[key] = value.value
            }
        }
        searchCriteria.channel?.let {
            val channelValue = it.toString()
            simpleRefinements[SearchRefinement.CHANNEL] = channelValue
        }
    }
    return simpleRefinements
}

fun copy(searchCriteria: SearchCriteria?): SearchCriteria? {
    return searchCriteria?.let {
        // Refinements are re-added with copied values, and the channel, flags and total count are
        // carried over; a null input returns null.
        val newSearchCriteria = SearchCriteria()

        for (refinement in searchCriteria.criteria) {
            newSearchCriteria.addRefinement(refinement.key, refinement.value.copy())
        }
        newSearchCriteria.channel = searchCriteria.channel
        newSearchCriteria.totalCount = searchCriteria.totalCount
        newSearchCriteria.isSeoSearch = searchCriteria.isSeoSearch
        newSearchCriteria.isSelectedLocation = searchCriteria.isSelectedLocation
        newSearchCriteria.isFromSavedSearch = searchCriteria.isFromSavedSearch

        for (refinement in searchCriteria.criteria) {
            newSearchCriteria.addRefinement(refinement.key, refinement.value.copy())
        }
        return newSearchCriteria
    }
}
