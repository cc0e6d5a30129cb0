/*
 * Defines the fixed choices for ordering owner reviews, each with a display label and a separate
 * sort key string. getName and toString both return the label, so anything that shows an option by
 * its string form prints, for example, Most useful rather than USEFULNESS_DESC.
 */
package ie.telsario.android.domain.fpa.ownerreviews;

import ie.telsario.android.domain.sort.SortOption;

public enum ReviewSortOption implements SortOption {

    USEFULNESS_DESC("Most useful", "usefulnessdesc"),
    DATE_DESC("Date (Newest first)", "datedesc"),
    RATING_DESC("Rating (Highest first)", "ratingdesc"),
    RATING_ASC("Rating (Lowest first)", "ratingasc");

    private String name;
    private String sortKey;

    ReviewSortOption(String name, String sortKey) {
        this.name = name;
        this.sortKey = sortKey;
    }


    @Override
    public String getName() {
        return name;
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public String toString() {
        return name;
    }
}
