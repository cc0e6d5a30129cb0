/*
 * Carries one row's data from SearchFormListAdapter to the binder: channel, refinement, criteria
 * parameters and state flags. The adapter builds a new holder for each bind and fills only the
 * fields its row type needs. The other fields keep Java defaults: null, 0 and false.
 */
package ie.telsario.android.ui.search.adapter;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;

/**
 * Holds the data needed to bind a single search form row.
 */
class SearchFormRowHolder {

	private SearchRefinement searchRefinement;
	private Channel channel;
	private SearchParameter searchParameter;
	/**
	 * Filled, together with postcodeParameter, only by the location row builder; simple and select
	 * rows leave both null.
	 */
	private SearchParameter latLngParameter;
	private SearchParameter postcodeParameter;
	/**
	 * Raw list row number, including the reserved row 0; only select rows set it.
	 */
	private int position;
	private boolean selected;
	private boolean updating;
	private boolean retrievingLocation;
	private boolean selectedLocation;
	private boolean disabled;

	public SearchRefinement getSearchRefinement() {
		return searchRefinement;
	}

	public void setSearchRefinement(SearchRefinement searchRefinement) {
		this.searchRefinement = searchRefinement;
	}

	public SearchParameter getSearchParameter() {
		return searchParameter;
	}

	void setSearchParameter(SearchParameter searchParameter) {
		this.searchParameter = searchParameter;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Inverse of the flag set through setUpdating; it defaults to false, so a fresh holder reports
	 * not updating.
	 */
	boolean isNotUpdating() {
		return !updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	SearchParameter getPostcodeParameter() {
		return postcodeParameter;
	}

	void setPostcodeParameter(SearchParameter postcodeParameter) {
		this.postcodeParameter = postcodeParameter;
	}

	SearchParameter getLatLngParameter() {
		return latLngParameter;
	}

	void setLatLngParameter(SearchParameter latLngParameter) {
		this.latLngParameter = latLngParameter;
	}
	
	boolean isRetrievingLocation() {
		return retrievingLocation;
	}

	void setRetrievingLocation(boolean retrievingLocation) {
		this.retrievingLocation = retrievingLocation;
	}
	
	boolean isSelectedLocation() {
		return selectedLocation;
	}

	void setSelectedLocation(boolean selectedLocation) {
		this.selectedLocation = selectedLocation;
	}
	
	/**
	 * Throws NullPointerException if called before setSearchRefinement.
	 */
	String getLabelText() {
		return searchRefinement.getLabel(channel);
	}
	
	/**
	 * False when no parameter is set; instanceof alone already yields false for null.
	 */
	boolean isSearchFormParameter() {
		return searchParameter !=null && searchParameter instanceof SearchFormParameter;
	}
	
	/**
	 * The adapter sets this only for DISTANCE rows when the location has no lat/long.
	 */
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

}
