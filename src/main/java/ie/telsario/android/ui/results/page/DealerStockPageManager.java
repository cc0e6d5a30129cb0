/*
 * Page manager for dealer stock searches: it reports only the real result count, with no extra
 * banner or featured dealer cells, and accepts only dealer search result events.
 */
package ie.telsario.android.ui.results.page;

import android.os.Bundle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;

public class DealerStockPageManager extends SearchResultsPageManager {


    public DealerStockPageManager(SearchCriteria searchCriteria, EventBus eventBus, boolean tablet, int cellsPerRow) {
        super(searchCriteria, eventBus, tablet, cellsPerRow);
    }

    public DealerStockPageManager(Bundle savedInstanceState, SearchCriteria searchCriteria, EventBus eventBus, boolean tablet, int cellsPerRow) {
        super(savedInstanceState, searchCriteria, eventBus, tablet, cellsPerRow);
    }

    @Override
    protected int getResultsPerPage() {
        // override this for dealer adapter
        return resultsPerPage;
    }


    @Override
    public int getTotalCellCount() {
        // Returns the raw paginator total, so the adapter's getCount gets no banner or featured
        // dealer cells added the way the base class adds them.
        return getCount();
    }

    @Override
    public boolean isValidEvent(SystemEvent systemEvent) {
        return systemEvent == SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED;
    }
}
