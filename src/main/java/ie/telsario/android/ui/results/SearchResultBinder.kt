package ie.telsario.android.ui.results

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import ie.telsario.android.domain.results.SearchResultsType
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.http.AutotraderHttpClient
import ie.telsario.android.persistence.cache.ATCacheManager

/**
 * T is the view holder type and Z the search result type that `bind` copies into it. `inflate`
 * must return the layout for each result type so that holders created from it find their views.
 */
interface SearchResultBinder<T, Z> {

    /**
     * Binds the search result to the viewholder
     *
     * @param context
     * @param holder viewholder to bind
     * @param searchResult search result object
     * @param httpClient instance of {@link AutotraderHttpClient}
     * @param bitmapCache instance of {@link ATCacheManager}
     * @param searchCriteria instance of {@link SearchCriteria}
     * @return true if search result has changed
     */
    fun bind(context: Context, holder: T, searchResult: Z, httpClient: AutotraderHttpClient, viewHelper: SearchResultsViewHelper, bitmapCache: ATCacheManager, searchCriteria: SearchCriteria): Boolean

    /**
     * Inflates a layout based on the result type - must be implemented to inflate the correct layout (and style) for
     * the advert result type
     *
     * @param inflater
     * @param type
     * @return View
     */
    fun inflate(inflater: LayoutInflater, type: SearchResultsType, viewHelper: SearchResultsViewHelper): View
}
