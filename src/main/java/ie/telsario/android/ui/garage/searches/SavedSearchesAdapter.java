/*
 * List adapter for the saved-searches screen. It owns the current list, draws rows through
 * SavedSearchRowBinder and turns taps into event-bus events. Selections come from
 * AbstractSelectionAdapter and are kept as list positions. So each time the list is replaced or
 * sorted, the selected searches are collected first and then mapped to their new positions by
 * database id. Tapping a row runs its search. Each row's alerts toggle gets its own listener,
 * which either updates the search or shows a notification-preferences prompt and remembers the
 * search for getManageAlertsSavedSearch.
 */
package ie.telsario.android.ui.garage.searches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.SavedSearchComparator;
import ie.telsario.android.domain.garage.SavedSearchSortOption;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.garage.AbstractSelectionAdapter;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.BooleanUtils;

public class SavedSearchesAdapter extends AbstractSelectionAdapter implements AdapterView.OnItemClickListener {
	private final LayoutInflater inflater;
	private List<SavedSearch> searches;
	/**
	 * Cloud ids of the searches shown with the new-results icon; setHighlightedSavedSearches
	 * replaces this list.
	 */
	private List<String> highlightedIds;
	private AppPreferences appPreferences;
	private FragmentManager fragmentManager;
	private SavedSearchRowBinder binder;
	/**
	 * The search whose toggle last opened the preferences prompt; it stays null until that happens
	 * and nothing here clears it.
	 */
	private SavedSearch manageAlertsSavedSearch;

	public SavedSearchesAdapter(TelsarioSearchApplication application, FragmentManager fragmentManager) {
		super(application.getEventBus());
		this.searches = new ArrayList<>();
		this.fragmentManager = fragmentManager;
		this.inflater = LayoutInflater.from(application);
		this.appPreferences = application.getApplicationPreferences();
		this.binder = new SavedSearchRowBinder();
		this.highlightedIds = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return searches.size();
	}

	@Override
	public Object getItem(int position) {
		return searches.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers should identify rows by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled view with no holder tag cannot be bound, so a new row is inflated instead.
		if (view == null || view.getTag() == null) {
			view = binder.inflate(inflater, parent);
		}

		SavedSearch savedSearch = searches.get(position);
		// selections holds list positions; they are remapped whenever searches is replaced or
		// sorted.
		boolean isRowSelected = selections.contains(position);
		boolean isRowHighlighted = isHighlighted(savedSearch);

		binder.bind((SavedSearchViewHolder) view.getTag(),
			savedSearch,
			inSelectionMode,
			isRowSelected,
			isRowHighlighted,
			new AlertsToggleListener(eventBus, savedSearch, appPreferences, fragmentManager));

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position);

		if (item != null) {
			SavedSearch search = (SavedSearch) item;
			SearchCriteria searchCriteria = search.getSearchCriteria();

			// The cast assumes the door refinement is stored as a SimpleSearchParameter.
			SimpleSearchParameter paramDoors = (SimpleSearchParameter) searchCriteria.getSearchParameter(SearchRefinement.NUM_DOORS);
			// For example, "4 Doors" becomes "4". The criteria object is changed in place, so the
			// stored search keeps the shorter value afterwards.
			if (paramDoors != null && paramDoors.getValue() != null && paramDoors.getValue().endsWith(" Doors")) {
				// Strip the " Doors" suffix from the stored door value.
				paramDoors.setValue(paramDoors.getValue().replace(" Doors", ""));
			}

			Map<EventKey, Object> params = new HashMap<>();
			params.put(EventKey.SEARCH_CRITERIA, searchCriteria);
			// The tracking data records whether the search that was run was highlighted.
			params.put(EventKey.LINK_TRACK_DATA, LinkTracker.savedSearchRun(isHighlighted(search)));

			eventBus.activateSystemEvent(SystemEvent.RUN_SAVED_SEARCH, params);
		}
	}

	private boolean isHighlighted(SavedSearch search) {
		// Matches on the cloud id, whereas selections are matched on the database id.
		return highlightedIds != null && highlightedIds.contains(search.getCloudId());
	}

	/**
	 * The given list is kept by reference, not copied, so the caller's list is later sorted and
	 * edited in place. Selected searches are read from the old list before the swap and then found
	 * again in the new list.
	 */
	public void setSavedSearches(List<SavedSearch> savedSearches, SavedSearchSortOption sortSavedSearchesBy) {
		List<SavedSearch> selectedSearches = getSelectedSearches();
		this.searches = savedSearches;
		restoreSelections(selectedSearches);
		this.sortSearches(sortSavedSearchesBy);
	}

	private List<SavedSearch> getSelectedSearches() {
		List<SavedSearch> selectedSearches = new ArrayList<>(selections.size());
		for (int selectedSearchPosition : selections) {
			// Positions past the end of the list are skipped instead of throwing.
			if (selectedSearchPosition >= 0 && selectedSearchPosition < searches.size()) {
				selectedSearches.add(searches.get(selectedSearchPosition));
			}
		}
		return selectedSearches;
	}

	private void restoreSelections(List<SavedSearch> selectedSearches) {
		selections.clear();
		// Matched by database id, the id a delete uses, since a refreshed list holds new objects.
		for (SavedSearch selectedSearch : selectedSearches) {
			// Every position with a matching database id is selected, so duplicates are all
			// selected. A search that is missing from the new list simply loses its selection.
			for (int position = 0; position < searches.size(); position++) {
				if (searches.get(position).getDbId() == selectedSearch.getDbId()) {
					selections.add(position);
				}
			}
		}
	}

	public void sortSearches(SavedSearchSortOption sortSavedSearchesBy) {
		// A null option falls back to RECENTLY_ADDED.
		SavedSearchSortOption searchSortBy = sortSavedSearchesBy == null ? SavedSearchSortOption.RECENTLY_ADDED : sortSavedSearchesBy;
		SavedSearchComparator comparator = new SavedSearchComparator(searchSortBy);
		// Sorting moves searches, so the selections are captured first and remapped afterwards.
		// For example, a search selected at position 0 that sorts to position 3 is then selected
		// at 3.
		List<SavedSearch> selectedSearches = getSelectedSearches();
		Collections.sort(searches, comparator);
		restoreSelections(selectedSearches);
		notifyDataSetChanged();
	}

	public void updateListAfterDelete() {
		// Searches are removed by object, not by index, so removing one does not shift the
		// positions of the rest. removeAll matches them using equals.
		List<SavedSearch> savedSearchesToRemove = new ArrayList<>(selections.size());

		for (int savedSearchPosition : selections) {
			savedSearchesToRemove.add(searches.get(savedSearchPosition));
		}

		searches.removeAll(savedSearchesToRemove);
		notifyDataSetChanged();
	}

	public void clearSearches() {
		searches.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns database ids, the same key that restoreSelections matches on, in the iteration order
	 * of selections.
	 */
	public List<Integer> getSelectedIds() {
		List<Integer> ids = new ArrayList<>();
		for (int selectedSearchPosition : selections) {
			ids.add(searches.get(selectedSearchPosition).getDbId());
		}

		return ids;
	}

	public void setHighlightedSavedSearches(List<String> highlightedIds) {
		// A null list is ignored and the current highlights stay. Otherwise the old list is
		// emptied before the new one is kept by reference, so a list the caller passed in earlier
		// ends up empty.
		if (highlightedIds != null) {
			this.highlightedIds.clear();
			this.highlightedIds = highlightedIds;
			notifyDataSetChanged();
		}
	}

	/**
	 * Inner rather than static so it can record manageAlertsSavedSearch on this adapter.
	 */
	class AlertsToggleListener implements ATToggleButton.OnToggleListener {
		private EventBus eventBus;
		private SavedSearch savedSearch;
		private AppPreferences appPreferences;
		private FragmentManager fragmentManager;

		public AlertsToggleListener(EventBus eventBus, SavedSearch savedSearch, AppPreferences appPreferences, FragmentManager fragmentManager) {
			this.eventBus = eventBus;
			this.savedSearch = savedSearch;
			this.appPreferences = appPreferences;
			this.fragmentManager = fragmentManager;
		}

		@Override
		public void onToggle(ATToggleButton.TogglePosition newState) {
			switch (newState) {
				case LEFT:
					// isFalse is true only for an explicit FALSE, so a null preference is treated
					// as on and the alert is set at once.
					if (BooleanUtils.isFalse(appPreferences.isSavedSearchNotificationOn())) {
						String message = "You have no communication preferences - please tell us how you want to be notified of new vehicles that match your criteria";
						ATDialogFactory.showPromptDialog(R.string.notification_preferences,
							message,
							"Manage alert settings",
							"No, thanks",
							SystemEvent.MANAGE_ALERTS_SETTINGS,
							SystemEvent.PREF_DIALOG_CANCELLED,
							SystemEvent.PREF_DIALOG_CANCELLED,
							fragmentManager);

						PageTracker.trackPreferencesDialog(eventBus);
						// The alert is not switched on yet; the search is kept so it can be
						// fetched later through getManageAlertsSavedSearch.
						manageAlertsSavedSearch = savedSearch;
					} else {
						savedSearch.setAlert(true);
						eventBus.activateSystemEvent(SystemEvent.REQUEST_UPDATE_SAVED_SEARCH, EventBus.createEventParam(EventKey.SAVED_SEARCH, savedSearch));
					}
					break;
				// RIGHT switches alerts off and sends the update without checking any preference.
				case RIGHT:
					savedSearch.setAlert(false);
					eventBus.activateSystemEvent(SystemEvent.REQUEST_UPDATE_SAVED_SEARCH, EventBus.createEventParam(EventKey.SAVED_SEARCH, savedSearch));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Returns null until some toggle has shown the prompt; after that it returns the most recent
	 * such search.
	 */
	public SavedSearch getManageAlertsSavedSearch() {
		return manageAlertsSavedSearch;
	}
}
