/*
 * Shows a drawer that lists either the option values for one search refinement or the saved
 * searches, driven by event-bus events. Open events build an adapter, set the title, show the
 * SearchOptionsView and register this as a back listener. Close events clear the state and hide
 * the view. searchOptionsOpen, isSavedSearches and refinement record which mode is open.
 * onSaveInstanceState writes them to a Bundle, and onCreateView reopens the drawer only if
 * restoreInstanceState has set them back before it runs.
 */
package ie.telsario.android.ui.search.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.options.GroupedSearchOptionList;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.navigation.BackButtonListener;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.search.options.adapter.GroupedSearchOptionsAdapter;
import ie.telsario.android.ui.search.options.adapter.PhoneSearchOptionsListAdapter;
import ie.telsario.android.ui.search.options.adapter.SavedSearchOptionsListAdapter;
import ie.telsario.android.ui.search.options.adapter.SelectOptionAdapter;
import ie.telsario.android.util.ATCollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class PhoneSearchOptionsFragment extends BaseFragment implements BackButtonListener {

	/**
	 * Passed to setOptionDrawerTitle, which both chooses the heading and stores the value into
	 * isSavedSearches.
	 */
	private static final boolean OPTIONS_VIEW = false;
	private static final boolean SAVED_SEARCHES = true;

	private SelectOptionAdapter searchOptionsAdapter;
	private SearchRefinement refinement;
	private boolean isSavedSearches;
	/**
	 * Holds the list read from the bundle only until onCreateView consumes it.
	 */
	private SavedSearchesList restoredSavedSearches;

	private boolean searchOptionsOpen;

	public void restoreInstanceState(Bundle extras) {
		if (extras != null) {
			searchOptionsOpen = extras.getBoolean("keySearchOptions");
			// Saved-search mode is inferred from whether the list entry exists.
			// onSaveInstanceState writes it only when the drawer was open on saved searches and a
			// view existed.
			isSavedSearches = extras.containsKey("keySavedSearches");
			refinement = (SearchRefinement) extras.getSerializable("keySearchRefinement");
			restoredSavedSearches = (SavedSearchesList) extras.getSerializable("keySavedSearches");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_options, container, false);
		View footerView = inflater.inflate(R.layout.list_search_option_value, null);
		ListView listView = (ListView) v.findViewById(R.id.search_options_list);
		// Once a footer is added, the ListView wraps its adapter in a HeaderViewListAdapter, which
		// SearchOptionsView.getAdapter unwraps.
		listView.addFooterView(footerView, null, false);
		if (isSearchOptionsOpen()) {
			// The restored refinement is looked up again in the current search criteria. If no
			// parameter comes back, the drawer is still shown with whatever adapter the field
			// already holds.
			SearchFormParameter searchParameter = (SearchFormParameter) getSearchCriteria().getSearchParameter(refinement);
			if (searchParameter != null) {
				setSearchOptionsAdapter(searchParameter);
			}
			showOptionsView((SearchOptionsView) v);
		} else if (isSavedSearchesOpen()) {
			searchOptionsAdapter =
					new SavedSearchOptionsListAdapter(getActivity(), restoredSavedSearches.getSavedSearches(), getSearchCriteria().getChannel());
			showOptionsView((SearchOptionsView) v, restoredSavedSearches.getListViewState());
			// Cleared so the restored list is used once; a later onCreateView without a new
			// restore fails isSavedSearchesOpen.
			restoredSavedSearches = null;
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("keySearchOptions", searchOptionsOpen);
			outState.putSerializable("keySearchRefinement", refinement);
			// In saved-search mode the adapter is a SavedSearchOptionsListAdapter, because both
			// paths that set that mode create one, so the cast holds. The list and scroll position
			// are stored only then.
			if (searchOptionsOpen && isSavedSearches) {
				View view = getView();
				if (view != null) {
					ListView listView = (ListView) view.findViewById(R.id.search_options_list);
					ListViewState listViewState = new ListViewState(listView);
					outState.putSerializable("keySavedSearches", new SavedSearchesList(
							((SavedSearchOptionsListAdapter) this.searchOptionsAdapter).getOptions(), listViewState));
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		removeBackButtonListener(this);
	}

	private SearchCriteria getSearchCriteria() {
		return getSearchCriteriaFromSearchManager();
	}

	private boolean isSavedSearchesOpen() {
		// The restored list is required too, since onCreateView builds the saved-search adapter
		// from it.
		return searchOptionsOpen && isSavedSearches && restoredSavedSearches != null;
	}

	private boolean isSearchOptionsOpen() {
		return searchOptionsOpen && !isSavedSearches;
	}

	private void showOptionsView(SearchOptionsView view) {
		showOptionsView(view, null);
	}

	private void showOptionsView(SearchOptionsView view, ListViewState listViewState) {
		if (view != null) {
			setOptionDrawerTitle(view, isSavedSearches);
			view.setVisibility(View.VISIBLE);
			// The view is made visible directly, with no slide-in. Syncing its own flag lets a
			// later hide() animate out and stops show() from running again.
			view.setVisible(true);
			view.setAdapter(searchOptionsAdapter);
			addBackButtonListener(this);
			if (listViewState != null) {
				// Scroll state is applied after the adapter is set, so its positions refer to rows
				// of that adapter.
				listViewState.restore((AbsListView) view.findViewById(R.id.search_options_list));
			}
		}
	}

	private void openSearchOptions(Map<EventKey, Object> params) {
		SearchFormParameter searchOption = (SearchFormParameter) params.get(EventKey.SEARCH_OPTION);
		SearchOptionsView view = (SearchOptionsView) getView();
		// The refinement is replaced before the checks, so an event that is then ignored still
		// changes it.
		refinement = (SearchRefinement) params.get(EventKey.SEARCH_REFINEMENT);
		if (searchOption != null && refinement != null) {
			if (view != null) {
				setSearchOptionsAdapter(searchOption);
				view.setAdapter(searchOptionsAdapter);
				setOptionDrawerTitle(view, OPTIONS_VIEW);
				view.show();
				addBackButtonListener(this);
				searchOptionsOpen = true;
			}
		}
	}

	private void setSearchOptionsAdapter(SearchFormParameter searchOption) {
		// Only the MAKE refinement is grouped by first letter. Each section's rows then come from
		// a PhoneSearchOptionsListAdapter supplied by the delegate below.
		if (SearchOptionsUtil.isGroupedRefinement(refinement)) {
			GroupedSearchOptionList groupedList = SearchOptionsUtil.group(searchOption.getOptions());
			searchOptionsAdapter = new GroupedSearchOptionsAdapter(groupedList, getAdapterDelegate(searchOption));
        } else {
			searchOptionsAdapter = new PhoneSearchOptionsListAdapter((AppCompatActivity) getActivity(),
					refinement, searchOption);
		}
	}

	/**
	 * getAdapter reads the refinement field at call time, not at creation. onDoneClick publishes
	 * CLOSE_SEARCH_OPTIONS, which this fragment receives itself and answers by closing the drawer.
	 */
	protected final GroupedSearchOptionsAdapter.SelectOptionAdapterDelegate getAdapterDelegate(final SearchFormParameter searchOption) {
		return new GroupedSearchOptionsAdapter.SelectOptionAdapterDelegate() {

			@Override
			public SelectOptionAdapter getAdapter() {
				return new PhoneSearchOptionsListAdapter((AppCompatActivity) getActivity(),
						refinement, searchOption);
			}

			@Override
			public void onDoneClick() {
				Map<EventKey, Object> eventParams = new HashMap<>();
				eventParams.put(EventKey.SEARCH_OPTION, searchOption);
				eventParams.put(EventKey.SEARCH_REFINEMENT, refinement);
				getEventBus().activateSystemEvent(SystemEvent.CLOSE_SEARCH_OPTIONS, eventParams);
			}
		};
	}

	private void setOptionDrawerTitle(SearchOptionsView view, boolean isSavedSearches) {
		TextView heading = (TextView) view.findViewById(R.id.optionsTitle);
		String text = isSavedSearches ? getResources().getString(R.string.saved_searches) : SearchOptionsUtil
				.getHeading(refinement, getSearchCriteria().getChannel());
		// Recording the mode here keeps isSavedSearches in step with the heading on every path
		// that opens the drawer.
		this.isSavedSearches = isSavedSearches;
		heading.setText(text);
	}

	private void updateAndCloseSearchOptions(Map<EventKey, Object> params) {
		// Defaults to animating; only an explicit ANIMATE entry changes it. For example, {ANIMATE:
		// false} leads to hide(false), which cancels the slide-out.
		Boolean animate = true;
		if (params != null && params.containsKey(EventKey.ANIMATE)) {
			animate = (Boolean) EventBus.getParameter(EventKey.ANIMATE, params);
		}
		closeSavedSearchesOptionsView(animate);
	}

	private void closeSavedSearchesOptionsView(Boolean animate) {
		// State is reset before hiding, so a save that follows records a closed drawer.
		cleanup();
		removeBackButtonListener(this);
		SearchOptionsView view = (SearchOptionsView) getView();
		if (view != null) {
			view.hide(animate);
		}
	}

	private void openSavedSearchesOptionsView(Map<EventKey, Object> params) {
		List<SavedSearch> options = (List<SavedSearch>) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
		SearchOptionsView view = (SearchOptionsView) getView();
		// If the options check fails or there is no view, the drawer stays closed and no field
		// changes.
		if (ATCollectionUtils.isNotEmpty(options) && view != null) {
			searchOptionsAdapter = new SavedSearchOptionsListAdapter(getActivity(), options, getSearchCriteria().getChannel());
			view.setAdapter(searchOptionsAdapter);
			setOptionDrawerTitle(view, SAVED_SEARCHES);
			view.show();
			addBackButtonListener(this);
			searchOptionsOpen = true;
		}
	}

	private void updateSavedSearches(Map<EventKey, Object> params) {
		Channel channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, params);
		// Results for Channel.ALL are ignored. Otherwise the list is refreshed only while the
		// saved-search drawer is open.
		if (Channel.ALL != channel) {
			List<SavedSearch> options = (List<SavedSearch>) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
			SearchOptionsView view = (SearchOptionsView) getView();
			if (searchOptionsOpen && isSavedSearches && view != null) {
				((SavedSearchOptionsListAdapter) view.getAdapter()).updateOptions(options);
			}
		}
	}

	@Override
	public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> params) {
		switch (systemEvent) {
			case OPEN_SEARCH_OPTIONS:
				openSearchOptions(params);
				break;
			case CLOSE_SEARCH_OPTIONS:
				updateAndCloseSearchOptions(params);
				break;
			case OPEN_SAVED_SEARCHES_OPTIONS:
				openSavedSearchesOptionsView(params);
				break;
			case CLOSE_SAVED_SEARCHES_OPTIONS:
				closeSavedSearchesOptionsView(true);
				break;
			case SAVED_SEARCHES_RETRIEVED:
				updateSavedSearches(params);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBack() {
		// Both close events fire because this listener does not track which mode is open. The
		// second close finds the view already hidden, so it only resets state again.
		fireEvent(SystemEvent.CLOSE_SEARCH_OPTIONS);
		fireEvent(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS);
	}

	@Override
	public List<SystemEvent> getEventsToListenFor() {
		// Must match the cases handled in onEvent; an event left out here never reaches it.
		List<SystemEvent> events = new ArrayList<>();
		events.add(SystemEvent.OPEN_SEARCH_OPTIONS);
		events.add(SystemEvent.CLOSE_SEARCH_OPTIONS);
		events.add(SystemEvent.OPEN_SAVED_SEARCHES_OPTIONS);
		events.add(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS);
		events.add(SystemEvent.SAVED_SEARCHES_RETRIEVED);
		return events;
	}

	@Override
	public void onDestroy() {
		cleanup();
		super.onDestroy();
	}

	/**
	 * Returns the fields to the closed option-value mode without touching the view or the back
	 * listener.
	 */
	private void cleanup() {
		this.searchOptionsAdapter = null;
		this.refinement = null;
		this.restoredSavedSearches = null;
		this.isSavedSearches = false;
		this.searchOptionsOpen = false;
	}
}
