/*
 * Lays out search results in a grid of spanCount columns, passing only the context and span count
 * to GridLayoutManager, which makes the grid vertical.
 */
package ie.telsario.android.ui.results;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import ie.telsario.android.ui.results.page.SearchResultsPageManager;

public class SearchResultsGridLayoutManager extends GridLayoutManager {

    public SearchResultsGridLayoutManager(final Context context, final int spanCount, SearchResultsPageManager pageManager) {
        super(context, spanCount);
    }

}
