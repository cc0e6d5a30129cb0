package ie.telsario.android.domain.sort;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation must keep its fields serializable.
 */
public interface SortOption extends Serializable {
	
	public String getName(); // maps to the displayed value of the filter option
}
