/*
 * Adapter for dealer stock result lists; when built with ignoreHeaderView it treats list position
 * 0 as a header and shifts click positions down by one, so position 1 maps to result cell 0.
 */
package ie.telsario.android.ui.results.page;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.results.SearchResultCell;

public class DealerStockPageAdapter extends SearchResultsPageAdapter {
    private boolean ignoreHeaderView;

    public DealerStockPageAdapter(TelsarioSearchApplication telsarioSearchApplication, SearchResultsPageManager pageManager, boolean ignoreHeaderView) {
        super(telsarioSearchApplication, pageManager);
        this.ignoreHeaderView = ignoreHeaderView;

    }
    @Override
    protected SearchResultCell getClickedItem(int position) {
        return super.getClickedItem(ignoreHeaderView ? position - 1 : position);
    }
}
