/*
 * Presents a search form as list rows: the numbering reserves row 0, and rows 1 to n map to the
 * refinements given to setSearchRefinements. getView picks a layout from each refinement's form
 * type and hands inflation and binding to SearchFormBinder. It passes a freshly built
 * SearchFormRowHolder that copies values out of searchCriteria along with the adapter's updating
 * and selection state. User actions go out as system events on the application's EventBus: reset,
 * option change, location request and postcode update. setSearchCriteria must be called before any
 * refinement row is bound, because the holder builders dereference searchCriteria without a null
 * check.
 */
package ie.telsario.android.ui.search.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.validation.PostcodeValidator;

import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * A ListAdapter that binds the search form rows for a list of SearchRefinements.
 */
public class SearchFormListAdapter extends BaseAdapter {

	/**
	 * Source of the application context for getEventBus and of resources, and the host for pop-up
	 * messages and the ad debug menu.
	 */
	protected AppCompatActivity activity;
	protected final LayoutInflater inflater;

	/**
	 * Raw list row of the highlighted select row, or -1 after clearSelection; it is compared
	 * against row numbers, not refinement indexes.
	 */
	private int selectedPosition;

	/**
	 * Equals the size of the last non-null list given to setSearchRefinements, or 0 when that call
	 * received null.
	 */
	int numberOfOptions;
	private List<SearchRefinement> searchRefinements = new ArrayList<SearchRefinement>();
	private SearchCriteria searchCriteria;

	/**
	 * Copied into every row holder so the binder can tell whether an update is in progress.
	 */
	private boolean updating;
	private SearchFormHelper formHelper;
	private boolean retrievingLocation;

	public SearchFormListAdapter(AppCompatActivity activity, int selectedPosition) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		formHelper = new SearchFormHelper(this);
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// With three refinements the list has four rows: row 0 plus rows 1 to 3.
		return numberOfOptions + 1; // first ROW LIST option is the reset button
	}

	/**
	 * A null list sets the count to zero while the previously held list stays in place.
	 */
	public void setSearchRefinements(List<SearchRefinement> searchRefinements) {
		int numberOfOptions = 0;
		if (searchRefinements != null) {
			this.searchRefinements = searchRefinements;
			numberOfOptions = searchRefinements.size();
		}
		this.numberOfOptions = numberOfOptions;
	}
	
	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	/**
	 * Returns false here, so row 0 goes through getItem, gets null and is drawn as the empty cell;
	 * an override returning true routes a row to the reset cell instead.
	 */
	protected boolean isResetCell(int position) {
		return false;
	}

	/**
	 * Non-dealer-stock criteria get a plain reset, otherwise the dealer reset carries the
	 * criteria's channel; with no criteria no event fires, but the selection is still cleared.
	 */
	public void triggerResetFormEvent() {
		if (searchCriteria != null) {
			EventBus eventBus = getEventBus();
			if (searchCriteria.isNotDealerStock()) {
				eventBus.activateSystemEvent(SystemEvent.RESET_SEARCH_FORM);
			} else {
				eventBus.activateSystemEvent(SystemEvent.RESET_DEALER_SEARCH_FORM, EventBus.createEventParam(EventKey.CHANNEL, searchCriteria.getChannel()));
			}
		}
		clearSelection();
	}

	/**
	 * Publishes the whole current criteria object so listeners can act on the changed options;
	 * called after keyword and valid postcode edits.
	 */
	void triggerUpdateFormEvent() {
		getEventBus().activateSystemEvent(SystemEvent.TRIGGER_SEARCH_OPTION_CHANGE, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
	}

	void triggerRetrieveCurrentLocation() {
		getEventBus().activateSystemEvent(SystemEvent.REQUEST_LOCATION);
	}

	@Override
	public SearchRefinement getItem(int position) {
		position = getPosFromRowIndex(position);

		// Bounds check on the shifted index: with 3 refinements, row 0 maps to -1 and row 4 maps
		// to 3, and both return null; row 3 maps to index 2.
		return searchRefinements.size() > position && position > -1 ? searchRefinements.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected int getPosFromRowIndex(int row) {
		return row - 1; // option zero is the reset button so subtract one to
						// get actual item
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed every value getItemViewType returns (0 to 5), since the list view uses those
		// values as indexes into its recycled-view pools.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {

		// Type 0 covers rows without a refinement, which are drawn as the empty cell, and any form
		// type not listed below.
		int type = 0;

		if (isResetCell(position)) {
			type = 1;
		} else {

			final SearchRefinement searchField = getItem(position);

			if (searchField != null) {
				switch (searchField.getSearchFormType()) {
				case LOCATION:
					type = 4;
					break;
				case TEXT:
					type = 3;
					break;
				case CHECK:
					type = 5;
					break;
				case SINGLE_SELECT:
				case MULTI_SELECT:
					type = 2;
					break;
				}
			}
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Set only for the reset and empty cells; for bound rows the possibly recycled convertView
		// is returned instead.
		View rowView = null;

		if (isResetCell(position)) {
			rowView = convertView == null ? inflateResetCell(parent) : convertView;
		} else {

			final SearchRefinement searchField = getItem(position);

			if (searchField != null) {
				switch (searchField.getSearchFormType()) {
				case TEXT:
					// A recycled view is rebound without being re-inflated, relying on
					// getItemViewType to hand back a view of the same layout type.
					if (convertView == null) {
						convertView = SearchFormBinder.inflateTextView(inflater, parent);
					}
					SearchFormBinder.bindTextView(convertView, getSimpleRowHolder(searchField), formHelper, keywordsDoneCallback);
					break;
				case CHECK:
					if (convertView == null) {
						convertView = SearchFormBinder.inflateCheckBoxView(inflater, parent);
					}
					SearchFormBinder.bindCheckBoxView(convertView, getSimpleRowHolder(searchField), formHelper);
					break;
				case SINGLE_SELECT:
				case MULTI_SELECT:
					if (convertView == null) {
						convertView = SearchFormBinder.inflateSelectView(inflater, parent);
					}
					SearchFormBinder.bindSelectView(getSelectRowHolder(searchField, position), formHelper, convertView);
					break;
				default:
					break;
				}
			} else if (convertView == null) {
				rowView = inflater.inflate(R.layout.empty_cell, parent, false);
			}
		}
		return rowView == null ? convertView : rowView;
	}
	
	/**
	 * Location rows also need the postcode and LAT parameters and the two location flags; this
	 * calls getLocation without a null check.
	 */
	private SearchFormRowHolder getLocationRowHolder(SearchRefinement searchRefinement) {

		final SearchFormRowHolder rowHolder = new SearchFormRowHolder();
		rowHolder.setChannel(searchCriteria.getChannel());
		rowHolder.setSearchRefinement(searchRefinement);
		rowHolder.setPostcodeParameter(searchCriteria.getSearchParameter(searchRefinement));
		rowHolder.setLatLngParameter(searchCriteria.getSearchParameter(SearchRefinement.LAT));
		rowHolder.setRetrievingLocation(retrievingLocation);
		rowHolder.setSelectedLocation(searchCriteria.getLocation().isSelectedLocation());
		rowHolder.setUpdating(isUpdating());

		return rowHolder;
	}

	/**
	 * Builds a new snapshot of the criteria value for text and check rows on every getView call.
	 */
	private SearchFormRowHolder getSimpleRowHolder(SearchRefinement searchRefinement) {

		final SearchFormRowHolder rowHolder = new SearchFormRowHolder();
		rowHolder.setChannel(searchCriteria.getChannel());
		rowHolder.setSearchRefinement(searchRefinement);
		rowHolder.setSearchParameter(searchCriteria.getSearchParameter(searchRefinement));
		rowHolder.setUpdating(isUpdating());
		
		return rowHolder;
	}

	/**
	 * position is the raw row number, matching the numbering that selectedPosition uses, so
	 * isSelected compares like with like.
	 */
	private SearchFormRowHolder getSelectRowHolder(SearchRefinement searchRefinement, int position) {

		final SearchFormRowHolder rowHolder = new SearchFormRowHolder();
		rowHolder.setChannel(searchCriteria.getChannel());
		rowHolder.setSearchRefinement(searchRefinement);
		rowHolder.setSearchParameter(searchCriteria.getSearchParameter(searchRefinement));
		rowHolder.setPosition(position);
		rowHolder.setSelected(isSelected(position));
		rowHolder.setUpdating(isUpdating());
		
		// distance is only selectable once a location is known
		if (searchRefinement == SearchRefinement.DISTANCE) {
			final SearchLocation location = searchCriteria.getLocation();
			// The holder starts enabled, and this is the only place it is disabled.
			if (location == null || location.getLatLong() == null) {
				rowHolder.setDisabled(true);
			}
		}

		return rowHolder;
	}

	// View methods
	private View inflateResetCell(ViewGroup parent) {
		final View resetCell = inflater.inflate(R.layout.search_form_reset_cell, parent, false);
		// Tapping the reset row fires the reset event and clears the selection.
		resetCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				triggerResetFormEvent();
			}
		});
		return resetCell;
	}

	/** Fires UPDATE_POSTCODE for the given location */
	private void triggerUpdateCurrentLocation(SearchLocation location) {
		getEventBus().activateSystemEvent(SystemEvent.UPDATE_POSTCODE, EventBus.createEventParam(EventKey.LOCATION, location));
	}
	
	/**
	 * Clears lat/long both on the location object and on the LAT form parameter so the two stay in
	 * step.
	 */
	private void clearCurrentLocation() {
		searchCriteria.getLocation().clearLatLng();
		// The cast assumes the LAT parameter is a text parameter; a missing parameter is skipped
		// by the null check.
		TextSearchFormParameter latLngCriteria = (TextSearchFormParameter) searchCriteria.getSearchParameter(SearchRefinement.LAT);
		if (latLngCriteria != null) {
			latLngCriteria.setValue(null);
		}
	}	

	/**
	 * Same pairing as clearCurrentLocation, applied to the postcode on the location and on the
	 * POSTCODE parameter.
	 */
	private void clearPostcode() {
		searchCriteria.getLocation().setPostcode(null);
		TextSearchFormParameter postcodeCriteria = (TextSearchFormParameter) searchCriteria.getSearchParameter(SearchRefinement.POSTCODE);
		if(postcodeCriteria != null) {
			postcodeCriteria.setValue(null);
		}
	}

	EventBus getEventBus() {
		// Throws ClassCastException unless the application context is a TelsarioSearchApplication.
		return ((TelsarioSearchApplication) activity.getApplicationContext()).getEventBus();
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public Resources getResources() {
		return activity.getResources();
	}

	public SearchCriteria getSearchCriteria() {
		return this.searchCriteria;
	}

	public void setRetrievingLocation(boolean retrievingLocation) {
		this.retrievingLocation = retrievingLocation;
	}
	
	/**
	 * Redraws all rows so both the previously selected and the newly selected select rows rebind
	 * with their new state.
	 */
	public void selectItem(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	private boolean isSelected(int position) {
		return position == selectedPosition;
	}

	public void clearSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Counts the refinements whose criteria parameter has a non-null value, for example make set,
	 * model unset and price null gives 1; returns 0 when no criteria is set.
	 */
	public int getSelectedOptionsCount() {
		int count = 0;
		if (searchCriteria != null) {
			for (final SearchRefinement searchRefinement: searchRefinements) {
				final SearchParameter criteria = searchCriteria.getSearchParameter(searchRefinement);
				if (criteria != null && criteria.getValue() != null) {
					count++;
				}
			}
		}
		
		return count;
	}

	// Search Form Callbacks
	private SearchFormHelper.FieldDoneEditCallback postcodeDoneCallback = new SearchFormHelper.FieldDoneEditCallback() {

		@Override
		public void onFinish(TextView postcode) {
			final CharSequence text = postcode.getText();
			if (text != null) {
				// Lat/long is dropped as soon as the text is non-null, even when it is blank;
				// blank input therefore leaves the postcode unchanged but loses the location fix.
				clearCurrentLocation();
				String postcodeFieldValue = text.toString();
	
				if (StringUtils.isNotBlank(postcodeFieldValue)) {
					if (PostcodeValidator.validatePostcode(postcodeFieldValue)) {
						searchCriteria.getLocation().setPostcode(postcodeFieldValue);
						// UPDATE_POSTCODE fires before the option-change event, and both carry the
						// same location object.
						triggerUpdateCurrentLocation(searchCriteria.getLocation());
						triggerUpdateFormEvent();
					} else {
						// Invalid input removes the postcode from the location and the parameter,
						// empties the field, restores the grey hint and shows a message.
						clearPostcode();
						postcode.setText(null);
						postcode.setHint(R.string.postcode_hint);
						postcode.setHintTextColor(getResources().getColor(R.color.grey));
						AndroidUtils.displayPopUpMessage(activity, "Invalid postcode format: " + postcodeFieldValue, false);
					}
				}
			}
		}
	};

	private SearchFormHelper.FieldDoneEditCallback keywordsDoneCallback = new SearchFormHelper.FieldDoneEditCallback() {

		@Override
		public void onFinish(TextView keywordsTextField) {
			
			// The match runs on the raw text before environmentFilter rewrites the field, so the
			// rewrite cannot affect the check.
			boolean showDebugMenu = keywordsTextField.getText().toString().equalsIgnoreCase("QA_BANNERS");
			
			keywordsTextField.setText(EnvironmentSwitch.getInstance().environmentFilter(keywordsTextField.getText().toString()));
			
			triggerUpdateFormEvent();
			
			if(showDebugMenu) {
				// The debug menu opens only when the banner service is DFP, and MobileAds is
				// initialized first.
				if(EnvironmentSwitch.getInstance().getBannerService() == EnvironmentTypes.kEnvironmentDFP) {
					MobileAds.initialize(activity);
					MobileAds.openDebugMenu(activity, "/YOUR_NETWORK_CODE/mobile-app/cars/listings");
				}
			}
		}
	};


}
