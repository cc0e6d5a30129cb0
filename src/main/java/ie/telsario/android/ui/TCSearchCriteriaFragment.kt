/*
 * Caches the search manager's criteria on the first non-null lookup. A null result is retried on
 * the next call, and later changes in the manager are not seen.
 */
package ie.telsario.android.ui

import ie.telsario.android.domain.search.SearchCriteria

abstract class TCSearchCriteriaFragment : BaseNavigationFragment() {

    private var searchCriteriaCache: SearchCriteria? = null

    fun getSearchCriteria(): SearchCriteria? {
        if (searchCriteriaCache == null) {
            searchCriteriaCache = getSearchCriteriaFromSearchManager()
        }
        return searchCriteriaCache
    }
}
