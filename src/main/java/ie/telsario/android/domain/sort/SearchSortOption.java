package ie.telsario.android.domain.sort;

/**
 * Adds a sort key and sort order to the display name from SortOption.
 */
public interface SearchSortOption extends SortOption {

	public String getSortOrder();
	
	public String getSortKey(); // a unique identifier for this filter option
	
}
