/*
 * Feeds the near-me dealer grid from the shared NearMeViewModel and adds one extra footer row
 * while more pages exist. Binding a row can also trigger the next page request, which goes out on
 * the application event bus. NearMeFragment receives MORE_DEALERS_RETRIEVED and appends the page,
 * and the grid then redraws with a larger count.
 */
package ie.telsario.android.ui.nearme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import merlin.search.android.R;

public class NearMeListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final NearMeViewModel nearMeViewModel;
	private final TelsarioSearchApplication application;
	
	public NearMeListAdapter(TelsarioSearchApplication application, NearMeViewModel nearMeViewModel) {
		this.inflater = LayoutInflater.from(application);
		this.nearMeViewModel = nearMeViewModel;
		this.application = application;
	}
	
	@Override
	public int getCount() {
		
		// A null model, as in a list fragment created before the model is set, yields an empty
		// grid.
		if(nearMeViewModel == null) {
			return 0;
		}
		
		if (nearMeViewModel.hasMoreDealers()) {
			
			// The extra row is the footer; for example, 20 dealers with more pages gives a count
			// of 21 with the footer at position 20.
			return nearMeViewModel.getDealerCount() + 1;
		}
		
		return nearMeViewModel.getDealerCount();
	}

	@Override
	public Object getItem(int position) {
		
		// The footer has no dealer, so it returns null.
		if(isFooterPosition(position)) {
			return null;
		}
		
		return nearMeViewModel.getDealerAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		if (isFooterPosition(position)) {
			view = inflater.inflate(R.layout.search_results_footer,
					null);
		}
		else {
			
			NearMeListRowBinder listRowBinder = new NearMeListRowBinder();
			
			view = listRowBinder.inflate(inflater);
			listRowBinder.bind((NearMeListViewHolder) view.getTag(), nearMeViewModel, position, application);
			
			// The in-flight flag is set before firing, so rows bound while the page loads don't
			// send duplicate requests. NearMeFragment clears the flag when the result or a reload
			// arrives.
			if (nearMeViewModel.shouldRequestMoreResults(position)
					&& !nearMeViewModel.isRequestingDealers()) {
				
				nearMeViewModel.setRequestingDealers(true);
				
				Paginator paginator = nearMeViewModel.getDealerContactDetailsList().getPaginator();

				SearchCriteria searchCriteria = nearMeViewModel.getSearchCriteria();
				// The page number is written into the shared criteria object held by the view
				// model.
				searchCriteria.setPageNumber(paginator.getNextPage());
				
				application.getEventBus().activateSystemEvent(SystemEvent.REQUEST_MORE_DEALERS_SEARCH,
						EventBus.createEventParam(EventKey.SEARCH_CRITERIA,
								searchCriteria));
				
			}
		}
		
		return view;	
	}
	
	/**
	 * True only for the position just past the last dealer, and only while more dealers exist.
	 */
	private boolean isFooterPosition(int position) {
		
		return nearMeViewModel.hasMoreDealers() && (position == nearMeViewModel.getDealerCount());
	}

}
