/*
 * Dealer search form that builds its list adapter at creation and, on each resume, reloads the
 * form options for the current route into it. Unlike the base form, its resume only requests
 * search options, and it neither fetches saved searches nor runs the minimum-build check.
 */
package ie.telsario.android.ui.search;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.search.adapter.SearchFormListAdapter;

public abstract class AbstractDealerSearchFormFragment extends AbstractSearchFormFragment {
	
	@Override
	protected void doCreate(int selectedPosition) {
		// The position restored from saved state, or -1 when there is none, is handed to the
		// adapter to preselect a row.
		listAdapter = new SearchFormListAdapter((AppCompatActivity) getActivity(), selectedPosition);
		listAdapter.setSearchRefinements(SearchFormContentProvider.getFormOptionsInOrder(getNavigationRoute()));
	}
	
	@Override
	protected void resumeForm() {
		
		searchCriteria = getSearchManager().getSearchCriteria(getNavigationRoute());
		listAdapter.setSearchRefinements(SearchFormContentProvider.getFormOptionsInOrder(getNavigationRoute()));
		listAdapter.setSearchCriteria(searchCriteria);
		listAdapter.notifyDataSetChanged();
		
		// Later resumes reuse the criteria already held by the search manager, unless no options
		// have arrived yet.
		if (isFirstLoad() || totalCount == null) {
			fireEvent(SystemEvent.REQUEST_SEARCH_OPTIONS,
					EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
		}
	}

}
