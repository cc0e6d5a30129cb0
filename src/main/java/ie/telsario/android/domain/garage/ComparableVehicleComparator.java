/*
 * Orders vehicles for a garage list according to one GarageVehicleSortOption fixed at
 * construction. compare picks a primary comparison from the option, and each of those helpers
 * already breaks its own ties by date added, newest first. Only when the result is still zero does
 * defaultComparison run make/model, body type, price and date in turn. All field comparisons go
 * through ObjectUtils.compare, so null fields get a place in the order instead of causing an
 * exception.
 */
package ie.telsario.android.domain.garage;

import ie.telsario.android.domain.garage.compare.ComparableVehicle;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

public class ComparableVehicleComparator implements Comparator<ComparableVehicle>, Serializable {

    private GarageVehicleSortOption sortOption;

    public ComparableVehicleComparator(GarageVehicleSortOption sortOption) {
        this.sortOption = sortOption;
    }

    @Override
    public int compare(ComparableVehicle lhs, ComparableVehicle rhs) {
        int primary = 0;

        // Switching on a null sortOption throws NullPointerException, so the constructor argument
        // must not be null. BODY_TYPE and TYPE sort the same way.
        switch(sortOption) {
            case RECENTLY_ADDED :
                primary = compareMostRecent(lhs, rhs);
                break;
            case MAKE_MODEL :
                primary = compareMakeModel(lhs, rhs);
                break;
            case BODY_TYPE:
            case TYPE:
                primary = compareBodyType(lhs, rhs);
                break;
            case PRICE_ASC:
                primary = comparePrice(lhs, rhs);
                break;
            case PRICE_DESC:
                // Swapping the arguments reverses the price order and also its date tie-break, so
                // vehicles with equal prices in descending order list oldest first.
                primary = comparePrice(rhs, lhs);
                break;
        }

        if (primary == 0) {
            primary = defaultComparison(lhs, rhs);
        }

        return primary;
    }

    private int compareBodyType(ComparableVehicle lhs, ComparableVehicle rhs) {
        // The true flag places vehicles with a null body type after those that have one.
        int v = ObjectUtils.compare(lhs.getBodyType(), rhs.getBodyType(), true);
        if (v == 0) {
            v = compareMostRecent(lhs, rhs);
        }
        return v;
    }

    private int compareMakeModel(ComparableVehicle lhs, ComparableVehicle rhs) {
        int v = ObjectUtils.compare(lhs.getMake(), rhs.getMake());
        if (v == 0) {
            v = ObjectUtils.compare(lhs.getModel(), rhs.getModel());
        }
        if (v == 0) {
            v = compareMostRecent(lhs, rhs);
        }
        return v;
    }

    private int compareMostRecent(ComparableVehicle lhs, ComparableVehicle rhs) {
        // Arguments are swapped so later dates come first; a null date counts as smaller and
        // therefore sorts after dated vehicles.
        return ObjectUtils.compare(rhs.getDateAdded(), lhs.getDateAdded());
    }

    private int comparePrice(ComparableVehicle lhs, ComparableVehicle rhs) {
        int v = 0;
        try {
            if (lhs.getPrice() != null && rhs.getPrice() != null) {
                // Characters other than digits and dots are stripped, so "£12,500" parses as
                // 12500, while "POA" in any case counts as 0. A decimal such as "12.5" throws and
                // leaves v at 0, as does a null price on either side, so those pairs fall to the
                // date comparison.
                v = (lhs.getPrice().equalsIgnoreCase("POA") ? Integer.valueOf(0) : Integer.valueOf(lhs.getPrice().replaceAll("[^\\d.]+", ""))).compareTo(rhs.getPrice().equalsIgnoreCase("POA") ? 0 : Integer.valueOf(rhs.getPrice().replaceAll("[^\\d.]+", "")));
            }
        } catch (NumberFormatException nfe) {
            // unparseable prices are treated as equal
        }
    
        if (v == 0) {
            v = compareMostRecent(lhs, rhs);
        }

        return v;
    }

    private int defaultComparison(ComparableVehicle lhs, ComparableVehicle rhs) {
        int c = compareMakeModel(lhs, rhs);
        if (c == 0) {
            c = compareBodyType(lhs, rhs);
            if (c == 0) {
                c = comparePrice(lhs, rhs);
                if (c == 0) {
                    c = compareMostRecent(lhs, rhs);
                }
            }
        }

        return c;
    }
}
