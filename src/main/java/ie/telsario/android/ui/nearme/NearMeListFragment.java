/*
 * Shows the near-me dealers in a grid through NearMeListAdapter, using the view model that
 * NearMeFragment passes in with setNearMeViewModel. It switches between the loading state, while a
 * new search runs, and the results state once NearMeFragment calls updateView(boolean). Scroll
 * position is kept in the view model across pauses. A toggle button fires TOGGLE_NEAR_ME_VIEW for
 * the parent to swap in the map.
 */
package ie.telsario.android.ui.nearme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.results.LoadingState;
import ie.telsario.android.util.AndroidUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class NearMeListFragment extends BaseFragment {

	private NearMeViewModel nearMeViewModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// Uses the same bundle key as NearMeFragment; after recreation this copy is separate from
		// the parent's until setNearMeViewModel is called.
		if (savedInstanceState != null && savedInstanceState.containsKey("nearMeViewModel")) {

			nearMeViewModel = (NearMeViewModel) savedInstanceState.getSerializable("nearMeViewModel");
		}

		View view = inflater.inflate(R.layout.fragment_nearme_list, parent, false);

		GridView listView = (GridView) view.findViewById(android.R.id.list);

		// The adapter keeps the model it is given here, so a null model leaves it showing zero
		// rows.
		listView.setAdapter(new NearMeListAdapter(getApplication(), nearMeViewModel));

		view.findViewById(R.id.toggleToMap).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				fireEvent(SystemEvent.TOGGLE_NEAR_ME_VIEW);

			}
		});

		// The first draw restores any saved scroll state instead of jumping to the top.
		updateView(view, false, false);

		return view;
	}

	public void updateView(boolean dataChanged) {

		// Results have arrived: the loading state set for a new search gives way to the list.
		setLoadingState(nearMeViewModel != null && nearMeViewModel.hasDealers() ? LoadingState.HAS_RESULTS : LoadingState.NO_RESULTS, getView());
		// Undoes the hiding done for REQUEST_NEW_DEALERS_SEARCH.
		toggleListVisibility(getView(), true);
		updateView(getView(), true, dataChanged);
	}

	@Override
	protected void doPause() {

		View view = getView();
		
		// Captures the scroll position before NearMeFragment removes this fragment, so the next
		// draw can restore it.
		if ((view != null) && (nearMeViewModel != null)) {

			ListViewState listViewState = AndroidUtils.getListViewState((GridView) view.findViewById(android.R.id.list));
			
			nearMeViewModel.setListViewState(listViewState);
		}
	}

	/**
	 * A refresh or data change redraws the adapter; a plain draw restores the saved scroll state.
	 * A refresh without new data, as for a fresh search, jumps to the top. Appended pages set
	 * dataChanged, so the position is kept.
	 */
	private void updateView(View view, boolean refresh, boolean dataChanged) {

		if (view == null || nearMeViewModel == null) {

			return;
		}

		GridView listView = ((GridView) view.findViewById(android.R.id.list));

		if (refresh || dataChanged) {

			((NearMeListAdapter) listView.getAdapter()).notifyDataSetChanged();
		} 
		else {

			ListViewState listViewState = nearMeViewModel.getListViewState();

			if (listViewState != null) {
				
				listViewState.restore(listView);
			}
		}
		
		if (refresh && !dataChanged) {
			
			listView.setSelection(0);
		}

		if (nearMeViewModel.shouldScrollToSelectedDealer()) {

			int dealerIndex = nearMeViewModel.getSelectedDealerIndex();
			
			listView.setSelection(dealerIndex);

			// Keep scrolling to the selected dealer while it sits among the last rows of the list
			boolean lastDealerExposed = dealerIndex < nearMeViewModel.getDealerCount() - 2 - 5;
			
			if (lastDealerExposed) {
				
				nearMeViewModel.setScrollToSelectedDealer(false);
			}
		}

		setupToggleToMap(view);
	}

	/**
	 * The map toggle appears only when at least one dealer has a displayable address and Play
	 * services are available.
	 */
	private void setupToggleToMap(View view) {

		View toggleToMapView = view.findViewById(R.id.toggleToMap);
		
		boolean hasAddressDisplayableDealer = nearMeViewModel.getDealerContactDetailsList().hasAddressDisplayableDealer();
		
		boolean googlePlayServicesAvailable = nearMeViewModel.isGooglePlayAvailable();
		
		if (hasAddressDisplayableDealer && googlePlayServicesAvailable) {
			
			toggleToMapView.setVisibility(View.VISIBLE);
		} 
		else {

			toggleToMapView.setVisibility(View.GONE);
		}		
	}

	/**
	 * The header and the grid are always hidden or shown together.
	 */
	private void toggleListVisibility(View view, boolean visible) {

		if (view != null) {

			View headerView = view.findViewById(R.id.near_me_header);

			View listView = view.findViewById(android.R.id.list);

			headerView.setVisibility(visible ? View.VISIBLE : View.GONE);

			listView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setNearMeViewModel(NearMeViewModel nearMeViewModel) {

		this.nearMeViewModel = nearMeViewModel;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {

			savedInstanceState.putSerializable("nearMeViewModel", nearMeViewModel);
		}
	}

	@Override
	public List<SystemEvent> getEventsToListenFor() {

		return Arrays.asList(SystemEvent.REQUEST_NEW_DEALERS_SEARCH);
	}

	@Override
	public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> eventParams) {

		switch (systemEvent) {
		
			// A new search hides the grid behind the loading state until updateView(boolean)
			// brings it back.
			case REQUEST_NEW_DEALERS_SEARCH:
				setLoadingState(LoadingState.LOADING, getView());
				toggleListVisibility(getView(), false);
				break;
		}
	}
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// The model is set again by the parent or read from saved state when the view is next
		// created.
		this.nearMeViewModel = null;
	}
		
}
