/*
 * Bundles one search response's result collection with its sort-order information; both references
 * are final and set only in the constructor.
 */
package ie.telsario.android.domain.results;

import ie.telsario.android.domain.search.SortOrderInfo;

public class SearchResultsData {

    private final SearchResultsCollection searchResultsCollection;

    private final SortOrderInfo sortOrderInfo;

    public SearchResultsData(SearchResultsCollection searchResultsCollection, SortOrderInfo sortOrderInfo) {
        this.searchResultsCollection = searchResultsCollection;
        this.sortOrderInfo = sortOrderInfo;
    }
    public SearchResultsCollection getSearchResultsCollection() {
        return searchResultsCollection;
    }

    public SortOrderInfo getSortOrderInfo() {
        return sortOrderInfo;
    }
}
