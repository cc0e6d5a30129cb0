/*
 * Builds and fills one row of the saved-searches list. inflate creates the row view, looks up its
 * child views once, and stores them in a SavedSearchViewHolder set as the view's tag. bind then
 * takes that holder and fills in the name and formatted criteria. It also chooses between the
 * selection icon and the alerts controls, decides whether the new-results icon shows, and sets the
 * alerts toggle. A view must go through inflate before it can be bound, because bind relies on the
 * holder being present.
 */
package ie.telsario.android.ui.garage.searches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;
import ie.telsario.android.util.formatters.SavedSearchFormatter;

import merlin.search.android.R;

public class SavedSearchRowBinder {
	public void bind(SavedSearchViewHolder holder, SavedSearch savedSearch, boolean isInSelectMode, boolean isRowSelected,
					 boolean isRowHighlighted, SavedSearchesAdapter.AlertsToggleListener alertsToggleListener) {
		holder.getSearchName().setText(savedSearch.getName());
		holder.getSearchCriteria().setText(SavedSearchFormatter.convertToText(savedSearch));

		// In select mode the selection icon replaces the alerts toggle and its label; outside
		// select mode it is the other way round.
		if (isInSelectMode) {
			if (isRowSelected) {
				holder.getSelectedImg().setImageResource(R.drawable.ic_selection_on);
			} else {
				holder.getSelectedImg().setImageResource(R.drawable.ic_selection_off);
			}

			holder.getSelectedImg().setVisibility(View.VISIBLE);
			holder.getAlertsToggle().setVisibility(View.GONE);
			holder.getAlertsText().setVisibility(View.GONE);
			// The highlight check below runs after this and always sets the icon's visibility. So
			// a highlighted row shows the icon even in select mode.
			holder.getNewCarsNotificationIcon().setVisibility(View.GONE);
		} else {
			holder.getSelectedImg().setVisibility(View.GONE);
			holder.getAlertsToggle().setVisibility(View.VISIBLE);
			holder.getAlertsText().setVisibility(View.VISIBLE);
		}

		// Highlight the search.
		if (isRowHighlighted) {
			holder.getNewCarsNotificationIcon().setVisibility(View.VISIBLE);
		} else {
			holder.getNewCarsNotificationIcon().setVisibility(View.GONE);
		}

		setupToggle(holder, savedSearch, alertsToggleListener);
	}

	private void setupToggle(SavedSearchViewHolder holder, SavedSearch savedSearch, SavedSearchesAdapter.AlertsToggleListener alertsToggleListener) {
		// Gives the toggle the listener built for the search now in this row, because recycled
		// views are bound again for other searches.
		holder.getAlertsToggle().initialise(alertsToggleListener);
		// LEFT means alerts on and RIGHT means off, the same mapping that the adapter's
		// AlertsToggleListener uses.
		holder.getAlertsToggle().toggleButton(savedSearch.isAlert() ? ATToggleButton.TogglePosition.LEFT : ATToggleButton.TogglePosition.RIGHT);
	}

	public View inflate(LayoutInflater from, ViewGroup parent) {

		// Passing false for attachToRoot uses the parent's layout params without adding the row to
		// it; the list view adds the row itself.
		View view = from.inflate(R.layout.saved_search_cell, parent, false);

		SavedSearchViewHolder holder = new SavedSearchViewHolder();
		holder.setSearchName((TextView) view.findViewById(R.id.search_name));
		holder.setSearchCriteria((TextView) view.findViewById(R.id.search_criteria));
		holder.setSelectedImg((ImageView) view.findViewById(R.id.selection));
		holder.setAlertsToggle((ATToggleButton) view.findViewById(R.id.multi_select_toggle));
		holder.setAlertsText((TextView) view.findViewById(R.id.alerts_text));
		holder.setNewCarsNotificationIcon(view.findViewById(R.id.new_cars_notification_icon));

		view.setTag(holder);
		return view;
	}
}
