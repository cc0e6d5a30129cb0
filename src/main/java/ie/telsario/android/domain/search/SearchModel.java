package ie.telsario.android.domain.search;

/**
 * Holds what is needed to make a search call: the SearchCriteria, whether to clear, and the seoSearch flag.
 */
public class SearchModel {

    private final SearchCriteria criteria;
    private final boolean shouldClear;
    private final boolean seoSearch;

    public SearchModel(SearchCriteria criteria, boolean shouldClear) {

        this.criteria = criteria;
        this.shouldClear = shouldClear;
        // Read once here, so criteria must be non-null, and later changes to criteria are not
        // seen.
        this.seoSearch = criteria.isSeoSearch();
    }

    public SearchCriteria getCriteria() {
        return criteria;
    }

    public boolean shouldClear() {
        return shouldClear;
    }

    public boolean isSeoSearch() {

        return seoSearch;
    }
}
