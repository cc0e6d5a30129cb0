/*
 * Bundles the saved searches with the list's scroll state, so saved-search mode can be written to
 * and read from a Bundle. The constructor copies the list into an ArrayList, which keeps the field
 * serializable whatever list type is passed. The elements and the ListViewState must themselves be
 * serializable.
 */
package ie.telsario.android.ui.search.options;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.ui.results.ListViewState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SavedSearchesList implements Serializable {

	private ArrayList<SavedSearch> savedSearches;
	private ListViewState listViewState;

	public SavedSearchesList(List<SavedSearch> savedSearches, ListViewState listViewState) {
		this.savedSearches = new ArrayList<>(savedSearches);
		this.listViewState = listViewState;
	}

	public List<SavedSearch> getSavedSearches() {
		return savedSearches;
	}

	public ListViewState getListViewState() {
		return listViewState;
	}
}
