/*
 * Search form screen that shows a list of refinements and talks to the rest of the app through
 * system events: it requests options, shows a loading state, and on UPDATE_SEARCH_OPTIONS reloads
 * criteria from the search manager into the adapter, the delegate and the footer. totalCount
 * doubles as the loading flag, with null meaning options are still awaited. Subclasses must create
 * listAdapter in doCreate, and on a fresh instance the delegate must be set before onCreateView;
 * on recreation it comes from the saved bundle. Criteria that last had results are kept as JSON
 * and restored when a change leaves zero results.
 */
package ie.telsario.android.ui.search;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.gson.adapter.SearchParameterAdapter;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTrackData;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.keyboard.KeyboardHelper;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.adapter.SearchFormListAdapter;
import ie.telsario.android.ui.search.delegate.SearchFormDelegate;
import ie.telsario.android.util.AndroidUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public abstract class AbstractSearchFormFragment extends BaseFragment {
	
	protected SearchFormListAdapter listAdapter;
	/**
	 * Result count as text, taken from the criteria; null while options are being requested, which
	 * makes a resume show the loading message and request options again.
	 */
	protected String totalCount;
	/**
	 * True on a fresh instance or after a route is preset before the application is reachable;
	 * doResume clears it after the first resumeForm.
	 */
	protected boolean firstLoad;
	protected SearchCriteria searchCriteria;
	
	/**
	 * JSON of the last criteria whose count was neither null nor "0", used to roll back when a
	 * change leads to no results.
	 */
	private String lastGoodCriteria;
	protected SearchFormDelegate searchFormDelegate;
	private Gson gson;
	protected ListView searchFormListView;
	/**
	 * VPC is treated as no preset route; any other value picks the criteria used by onCreateView
	 * on first load.
	 */
	protected NavigationRoute preloadedNavRoute = NavigationRoute.VPC;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only @Expose fields are serialised, and SearchParameter goes through its own adapter, so
		// the saved JSON holds just what those annotations and that adapter select.
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		builder.registerTypeAdapter(SearchParameter.class, new SearchParameterAdapter());
		gson = builder.create(); 

		// -1 reaches doCreate when there is no saved selection.
		int selectedPosition = -1;
		if (savedInstanceState != null) {
			this.totalCount = savedInstanceState.getString("keyTotalCount");
			// On recreation the criteria come from the search manager's current criteria, not from
			// the bundle.
			this.searchCriteria = getSearchManager().getSearchCriteria();
			this.searchFormDelegate = (SearchFormDelegate) savedInstanceState.getSerializable("keySearchFormDelegate");
			selectedPosition = savedInstanceState.getInt("keySelectedPosition", -1);
		} else {
			this.firstLoad = true;
		}
		
		doCreate(selectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		View rootView;

		rootView = inflater.inflate(R.layout.fragment_search_form, container, false);

		// searchFormDelegate must be non-null here, either set through setSearchFormDelegate or
		// restored in onCreate.
		searchFormDelegate.initView(rootView, listAdapter, savedInstanceState, getFragmentManager(), getEventBus());
		
		searchFormListView = (ListView) rootView.findViewById(R.id.right_drawer_list);
		searchFormListView.setAdapter(listAdapter);
		searchFormListView.setOnScrollListener(getScrollListener());
		
		// On first load the adapter gets the criteria for the preset route if one was given,
		// otherwise the manager's current criteria; later views rely on resumeForm to set them.
		if (firstLoad) {
			if (preloadedNavRoute != NavigationRoute.VPC) {
				searchCriteria = getSearchManager().getSearchCriteria(preloadedNavRoute);
			} else {
				searchCriteria = getSearchManager().getSearchCriteria();
			}
			listAdapter.setSearchCriteria(searchCriteria);
		}
		
		setupFooterPanel(rootView);

		return rootView;
	}

	@Override
	protected final void doResume() {
        // Until a count arrives, the loading text names the route's singular name; once there is a
        // count, the delegate shows it instead.
        if (totalCount == null) {
			searchFormDelegate.startLoading(getView(), getResources().getString(R.string.loading_available, getNavigationRoute().getSingularName()));
	    } else {
			searchFormDelegate.stopLoading(getView(), totalCount, getNavigationRoute(), getResources());
	    }

		resumeForm();
		// Cleared only after resumeForm, which reads isFirstLoad to decide whether to request
		// options and which saved-search event to fire.
		firstLoad = false;
		
	}

	public void setNavigationRoute(NavigationRoute navigationRoute) {
		// The manager is null before the application is reachable, so the route is kept for
		// onCreateView and the next load is treated as a first load.
		if (getSearchManager() != null) {
			searchCriteria = getSearchManager().getSearchCriteria(navigationRoute);
		} else {
			preloadedNavRoute = navigationRoute;
			this.firstLoad = true;
		}
	}
	
	public NavigationRoute getNavigationRoute() {
		// The route comes from the manager's current criteria; subclasses can fix it instead.
		return getSearchManager().getSearchCriteria().getNavigationRoute();
	}

    protected Channel getChannel() {
        return Channel.CARS;
    }

	protected void resumeForm() {
		
		searchCriteria = getSearchManager().getSearchCriteria(getNavigationRoute());
		listAdapter.setSearchRefinements(SearchFormContentProvider.getFormOptionsInOrder(getNavigationRoute()));
		listAdapter.setSearchCriteria(searchCriteria);
		listAdapter.notifyDataSetChanged();
		
		// On the car search route, REQUEST_SAVED_SEARCHES fires on first load and
		// GET_LOCAL_SAVED_SEARCHES on later resumes, each only for a logged-in user.
		if (getNavigationRoute() == NavigationRoute.SEARCH_CARS) {
			if (isFirstLoad()) {
                getSavedSearches();
			} else {
                getLocalSavedSearches();
			}
			// Options are asked for again while none have arrived, as when the reply came while
			// the form was paused.
			if (isFirstLoad() || totalCount == null) {
				fireEvent(SystemEvent.REQUEST_SEARCH_OPTIONS,
						EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
			}
		} else {
			// Every other route requests dealer options on first load, and again while none have
			// arrived.
			if (isFirstLoad() || totalCount == null) {
				fireEvent(SystemEvent.REQUEST_SEARCH_DEALERS_OPTIONS,
						EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
			}
		}
		
		getApplication().getApplicationPreferences().checkMinimumBuild();
	}

    private void getSavedSearches() {

        if (userIsLoggedIn()) {
            fireEvent(SystemEvent.REQUEST_SAVED_SEARCHES,
                    EventBus.createEventParam(EventKey.CHANNEL, getChannel()));
        }

    }

    private void getLocalSavedSearches() {

        if (userIsLoggedIn()) {
            fireEvent(SystemEvent.GET_LOCAL_SAVED_SEARCHES,
                    EventBus.createEventParam(EventKey.CHANNEL, getChannel()));
        }

    }

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys must match those read in onCreate; the selected position comes from the adapter so
		// doCreate can preselect the same row after recreation.
		if (savedInstanceState != null) {
			savedInstanceState.putString("keyTotalCount", this.totalCount);
			savedInstanceState.putSerializable("keySearchFormDelegate", this.searchFormDelegate);
			savedInstanceState.putInt("keySelectedPosition", this.listAdapter.getSelectedPosition());

			this.searchFormDelegate.onSaveInstanceState(savedInstanceState, getFragmentManager());
			
		}
		
	}
	
	private AbsListView.OnScrollListener getScrollListener() {
		  return new AbsListView.OnScrollListener() {
		           @Override 
		           public void onScrollStateChanged(AbsListView view, int scrollState) {
		               // Only a touch-driven scroll with something focused clears focus and hides
		               // the keyboard, so a text field in the list doesn't keep the keyboard open
		               // while scrolling.
		               if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
		            	   AppCompatActivity parent = (AppCompatActivity) getActivity();
		            	   if (parent != null) {
		            		   View focusedView = parent.getCurrentFocus();
		            		   if (focusedView != null) {
					                focusedView.clearFocus();
					                KeyboardHelper.INSTANCE.closeKeyboard(getView());
		            		   }
		            	   }
		               }
		           }

		           @Override
		           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		           }
		       };
	}
	
	protected void startNewSearch() {
		
		// Checks run in order, invalid criteria first and then criteria without results; only
		// criteria that pass both open the results.
		if (!searchCriteria.isValid()) {
			AndroidUtils.displayPopUpMessage(getActivity(), "Please enter a valid postcode or select to use current location", true);
			
		} else if (!searchCriteria.hasResults()) {
			AndroidUtils.displayPopUpMessage(getActivity(), "No results found - please reconfigure your search parameters and try again", true);
			
		} else {
	    	NavigationRoute route = getNavigationRoute();
			// The results screen is opened for the current route before the search itself is
			// requested.
			fireEvent(SystemEvent.OPEN_SEARCH_RESULTS, EventBus.createEventParam(EventKey.NAVIGATION_ROUTE, route));
			runNewSearch();
			
		}
	}
	
	protected void runNewSearch() {
		Map<EventKey, Object> params = new HashMap<EventKey, Object>();
		// The criteria are marked as a form search rather than a saved one before being sent, and
		// tracking data is added only while the fragment is attached to an activity.
		searchCriteria.setFromSavedSearch(false);
		params.put(EventKey.SEARCH_CRITERIA, searchCriteria);
		if (this.isAdded()) {
			params.put(EventKey.LINK_TRACK_DATA, getTrackData());
		}
		fireEvent(SystemEvent.RUN_NEW_SEARCH, params);
	}
	
	protected LinkTrackData getTrackData() {
		// Subclasses override this with their own tracking tag.
		return LinkTracker.runSearch("cars:search:known:form", false);
	}

	protected void setFormUpdating() {
		// Clearing the count puts the form into its loading state, so a resume during the wait
		// requests options again.
		totalCount = null;
		searchFormDelegate.startLoading(getView(), getResources().getString(R.string.loading_available, getNavigationRoute().getSingularName()));
		startFormUpdate();
	}

	@Override
	public List<SystemEvent> getEventsToListenFor() {
		List<SystemEvent> eventsToListenFor = new ArrayList<SystemEvent>();
		eventsToListenFor.add(SystemEvent.UPDATE_SEARCH_OPTIONS);
		eventsToListenFor.add(SystemEvent.SEARCH_OPTIONS_RESET);
		eventsToListenFor.add(SystemEvent.SEARCH_FORM_ERROR);
		eventsToListenFor.add(SystemEvent.REQUEST_SEARCH_DEALERS_OPTIONS);
		eventsToListenFor.add(SystemEvent.RELOAD_SEARCH_FORM);
		eventsToListenFor.add(SystemEvent.REQUEST_SEARCH_OPTIONS);
		eventsToListenFor.add(SystemEvent.REQUEST_LOCATION);
		eventsToListenFor.add(SystemEvent.LOCATION_FOUND);
		eventsToListenFor.add(SystemEvent.LOCATION_NOT_RETRIEVED);
		eventsToListenFor.add(SystemEvent.SEARCH_BTN_CLICK);
		eventsToListenFor.add(SystemEvent.OPEN_SEARCH_OPTIONS);
		eventsToListenFor.add(SystemEvent.CLOSE_SEARCH_OPTIONS);
		eventsToListenFor.add(SystemEvent.TRIGGER_SEARCH_OPTION_CHANGE);
        eventsToListenFor.add(SystemEvent.OPEN_SAVED_SEARCHES_OPTIONS);
		eventsToListenFor.add(SystemEvent.NO_RESULTS_FOR_KEYWORDS);
		
		// getExtraEventsToListenFor is the subclass hook, and events without a case below reach
		// doOnEvent through the default branch; SEARCH_FORM_UPDATING has a case in onEvent but is
		// not in this list, so it is handled only if a subclass adds it.
		if (getExtraEventsToListenFor() != null) {
			eventsToListenFor.addAll(getExtraEventsToListenFor());
		}

		return eventsToListenFor;
	}

	@Override
	public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
		
		switch (event) {

		case SEARCH_OPTIONS_RESET:
			searchCriteria = getSearchManager().getSearchCriteria();
			listAdapter.setSearchCriteria(searchCriteria);
			listAdapter.notifyDataSetChanged();
			break;

		case UPDATE_SEARCH_OPTIONS:
			updateSearchOptions(false);
			break;
			
		case SEARCH_FORM_UPDATING:
			startFormUpdate();
			break;
			
		case RELOAD_SEARCH_FORM:
		// Any request or reload puts the form into its loading state until UPDATE_SEARCH_OPTIONS
		// or SEARCH_FORM_ERROR leads to updateSearchOptions.
		case REQUEST_SEARCH_DEALERS_OPTIONS:
		case REQUEST_SEARCH_OPTIONS:
			setFormUpdating();
			break;
		
		case REQUEST_LOCATION:
			// Requesting a location shows the adapter's location state and closes any open option.
			notifyFormForRequestingLocation();
			unSelectItem();
			break;
			
		case LOCATION_FOUND:
		case LOCATION_NOT_RETRIEVED:
			stopFindingLocation();
			break;
			
		case SEARCH_FORM_ERROR:
			handleError(params);
			// The error path refreshes with isError true, so a missing or zero count does not
			// trigger the no-results rollback.
			updateSearchOptions(true);
			break;
			
		case SEARCH_BTN_CLICK:
			startNewSearch();
			break;
			
		case OPEN_SEARCH_OPTIONS:
			// The POSITION parameter must hold an Integer.
			selectItem((Integer) params.get(EventKey.POSITION));
			break;
        case OPEN_SAVED_SEARCHES_OPTIONS:
		case TRIGGER_SEARCH_OPTION_CHANGE:
		// These events, including the one loadGoodCriteria fires, close any open option in the
		// list.
		case CLOSE_SEARCH_OPTIONS:
			unSelectItem();
			break;
		case NO_RESULTS_FOR_KEYWORDS:
			AndroidUtils.displayPopUpMessage(getActivity(), "Sorry, no results were found for your entered keywords", true);
			break;
		default:
			doOnEvent(event, params);
			break;
		
		}
	}

	private void unSelectItem() {
		if (listAdapter != null) {
			listAdapter.clearSelection();
		}
	}


	private void selectItem(Integer i) {
		if (listAdapter != null) {
			listAdapter.selectItem(i);
		}
	}

	private void handleError(Map<EventKey, Object> params) {
		String errorMessage = (String) EventBus.getParameter(EventKey.NETWORK_ERROR, params);
		// Falls back to a generic message when the event carries no NETWORK_ERROR text.
		if (errorMessage == null) errorMessage = "The service is currently unavailable, please try again later.";
		AndroidUtils.displayPopUpMessage(getActivity(), errorMessage, true);
	}

	private void stopFindingLocation() {
		listAdapter.setRetrievingLocation(false);
		listAdapter.notifyDataSetChanged();
	}

	protected final SearchManager getSearchManager() {
 		// Returns null while getApplication returns null, which setNavigationRoute relies on to
 		// defer the route.
 		if (getApplication() != null) {
 			return getApplication().getSearchManager();
 		}
 		return null;
	}
	
	protected void updateSearchOptions(boolean isError) {
		
		// The route is read once, so criteria, refinements, loading state and rollback all use the
		// same route.
		NavigationRoute currentSearch = getNavigationRoute();
		searchCriteria = getSearchManager().getSearchCriteria(currentSearch);
		listAdapter.setUpdating(false);
		listAdapter.setSearchCriteria(searchCriteria);
		listAdapter.setSearchRefinements(SearchFormContentProvider.getFormOptionsInOrder(currentSearch));
		listAdapter.notifyDataSetChanged();
		
		// Example: a count of "1234" is saved as good criteria; "0" or null on a route with a
		// search form shows the no-results message and restores the saved JSON.
		totalCount = searchCriteria.getTotalCount();
		searchFormDelegate.stopLoading(getView(), totalCount, currentSearch, getResources());
		
		// save the current criteria while it still has results, so it can be restored later
		if (totalCount != null && !"0".equals(totalCount)) saveGoodCriteria();
		
		// if the search form finds no results, notify the user and restore the last criteria that had results
		if (currentSearch != null && !isError && currentSearch.hasSearchForm()) {
			if (totalCount == null || "0".equals(totalCount)) {
				searchFormDelegate.handleNoResultsFound((AppCompatActivity) getActivity(), getView());
				loadGoodCriteria();
			}
		}
		
		// Update the static footer text
		updateFooterPanel(getView());
	}
	
	private void notifyFormForRequestingLocation() {
		listAdapter.setRetrievingLocation(true);
		listAdapter.notifyDataSetChanged();
	}
	
	protected final void startFormUpdate() {
		KeyboardHelper.INSTANCE.closeKeyboard(getView());
		listAdapter.setUpdating(true);
		listAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * Hook for events not handled above; empty by default.
	 */
	protected void doOnEvent(SystemEvent event, Map<EventKey, Object> params) {
		
	}
	
	/**
	 * Null means no extra events, and getEventsToListenFor checks for it.
	 */
	protected Collection<SystemEvent> getExtraEventsToListenFor() {
		return null;
	}
	
	public void setSearchFormDelegate(SearchFormDelegate searchFormDelegate) {
		this.searchFormDelegate = searchFormDelegate;
	}
	
	protected boolean isFirstLoad() {
		return firstLoad;
	}
	
	/**
	 * The base version creates no adapter, and onCreateView and resumeForm use listAdapter without
	 * a null check, so an override must assign it.
	 */
	protected void doCreate(int selectedPosition) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops per-instance state; the saved rollback JSON stays with the instance.
		totalCount = null;
		searchCriteria = null;
		searchFormDelegate = null;
	}

	private void saveGoodCriteria() {
		try {
			// A serialisation failure is ignored, leaving the previous good criteria in place.
			lastGoodCriteria = gson.toJson(searchCriteria);
		} catch (Exception e ) {
			// Do nowt
		}
	}

	private void  loadGoodCriteria() {
		// With nothing saved yet, for example when the very first count was zero, no rollback
		// happens.
		if (lastGoodCriteria != null) {
			try {
				SearchCriteria restoredCriteria = gson.fromJson(lastGoodCriteria, SearchCriteria.class);
				if (restoredCriteria != null) {
					// Only this fragment's copy is replaced here; the restored criteria are then
					// broadcast with TRIGGER_SEARCH_OPTION_CHANGE, which this fragment also
					// handles by closing any open option.
					searchCriteria = restoredCriteria;
					getEventBus().activateSystemEvent(SystemEvent.TRIGGER_SEARCH_OPTION_CHANGE, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
				}
			} catch (Exception e) {
				// Do nowt
			}
		}
	}

	// Footer text
	private void setupFooterPanel(View view) {
		// Layouts without a footer skip both setup and updates.
		View footer = view.findViewById(R.id.footer);
		if (footer == null) return;

		TextView optionsSelectedText = (TextView) view.findViewById(R.id.optionsSelectedText);
		final TextView resetSearchText = (TextView) view.findViewById(R.id.reset_search_text);
		final View resetSearchButton = view.findViewById(R.id.reset_search_btn);


		// The reset text and button are assumed present whenever the options label is, and both
		// fire the adapter's reset event.
		if (optionsSelectedText != null) {
			optionsSelectedText.setText("selected options");

			resetSearchText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listAdapter.triggerResetFormEvent();
				}
			});
			resetSearchText.setPaintFlags(resetSearchText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			resetSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listAdapter.triggerResetFormEvent();
				}
			});
		}

		 updateFooterPanel(view);
	}

	/**
	 * This method can get called multiple times as part of the life cycle of the fragment - it should be safe to call as many times as needed.
	 */
	protected void updateFooterPanel(View view) {
		View footer = view.findViewById(R.id.footer);
		if (footer == null) return;

		TextView optionsSelectedText = (TextView) view.findViewById(R.id.optionsSelectedText);
		final TextView searchButtonText = (TextView) view.findViewById(R.id.textSearchBtn);

		// The underline is re-applied on each call; OR-ing the flag leaves it unchanged when
		// already set.
		searchButtonText.setPaintFlags(searchButtonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		if (searchCriteria != null && searchCriteria.getTotalCount() != null) {
			// Example: a count of "1234567" formats as "1,234,567", giving "Search 1,234,567 "
			// plus the channel's plural name; a count that isn't a plain integer makes parseInt
			// throw.
			Integer totalCount = Integer.parseInt(searchCriteria.getTotalCount());
			DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
			String formattedTotalCount = decimalFormat.format(totalCount);
			searchButtonText.setText("Search " + formattedTotalCount + " " + searchCriteria.getChannel().getPluralisedName());
		}

		// Example: 1 gives "1 option selected", while 0 gives "0 options selected" and 3 gives "3
		// options selected".
		String pluralisedOption = (listAdapter.getSelectedOptionsCount() == 1) ? "" : "s";
		optionsSelectedText.setText(Integer.toString(listAdapter.getSelectedOptionsCount())  + " option" + pluralisedOption + " selected");
	}

}
