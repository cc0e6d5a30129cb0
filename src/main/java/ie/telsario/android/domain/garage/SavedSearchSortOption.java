/*
 * Sort choices for saved searches, each paired with a display label.
 */
package ie.telsario.android.domain.garage;

import ie.telsario.android.domain.sort.SortOption;

import org.apache.commons.lang3.StringUtils;

public enum SavedSearchSortOption implements SortOption {

    RECENTLY_ADDED("Most recent"),
    NAME("Name");

    private String name;

    private SavedSearchSortOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public static SavedSearchSortOption create(String name) {
        SavedSearchSortOption sortOption = RECENTLY_ADDED;
        if(StringUtils.isNotBlank(name)) {
            try {
                // Expects the constant name such as "NAME"; a label, unknown text, null or blank
                // input falls back to RECENTLY_ADDED.
                sortOption = SavedSearchSortOption.valueOf(name);
            } catch (IllegalArgumentException e) {
                // ignore, default to RECENTLY_ADDED
            }
        }
        return sortOption;
    }
}
