/*
 * Orders saved searches either by database id, highest first, or by name, with the other used as
 * the tie-break through defaultComparison.
 */
package ie.telsario.android.domain.garage;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

public class SavedSearchComparator implements Comparator<SavedSearch>, Serializable {

    private SavedSearchSortOption sortOption;

    public SavedSearchComparator(SavedSearchSortOption sortOption) {
        this.sortOption = sortOption;
    }

    @Override
    public int compare(SavedSearch lhs, SavedSearch rhs) {
        int primary = 0;

        // With RECENTLY_ADDED a tie means equal ids, so defaultComparison falls through to name.
        // With NAME, equal names are ordered by id, highest first. A null option throws here.
        switch(sortOption) {
            case RECENTLY_ADDED :
                primary = compareMostRecent(lhs, rhs);
                break;
            case NAME :
                primary = compareName(lhs, rhs);
                break;
        }

        if (primary == 0) {
            primary = defaultComparison(lhs, rhs);
        }

        return primary;
    }


    private int compareName(SavedSearch lhs, SavedSearch rhs) {
        // Plain String order, case-sensitive; a null name sorts before any other.
        return ObjectUtils.compare(lhs.getName(), rhs.getName());
    }

    private int compareMostRecent(SavedSearch lhs, SavedSearch rhs) {
        return ObjectUtils.compare(rhs.getDbId(), lhs.getDbId()); // arguments are swapped for most recent order
    }


    private int defaultComparison(SavedSearch lhs, SavedSearch rhs) {
        int c = compareMostRecent(lhs, rhs);
        if (c == 0) {
            c = compareName(lhs, rhs);
        }

        return c;
    }
}
