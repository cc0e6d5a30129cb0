/*
 * Contract for a search result cell exposing a nullable result type and an emptiness flag.
 */
package ie.telsario.android.domain.results

interface SearchResultCell {
    val type: SearchResultsType?
    val isEmpty: Boolean
}
