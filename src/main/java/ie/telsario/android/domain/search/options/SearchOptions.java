/*
 * Pairs a SearchCriteria with a SortOrderInfo in one holder. Both references are final and are set
 * only by the constructor, so the pairing cannot change after construction.
 */
package ie.telsario.android.domain.search.options;

import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SortOrderInfo;

public class SearchOptions {
    private final SearchCriteria searchCriteria;
    private final SortOrderInfo sortOrderInfo;

    public SearchOptions(SearchCriteria searchCriteria, SortOrderInfo sortOrderInfo) {
        this.searchCriteria = searchCriteria;
        this.sortOrderInfo = sortOrderInfo;
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public SortOrderInfo getSortOrderInfo() {
        return sortOrderInfo;
    }
}
