/*
 * Lists the garage sort choices with their display labels and the subsets offered per vehicle
 * type. Cars and vans share one list with BODY_TYPE, and bikes use TYPE instead. create turns a
 * stored constant name back into an option.
 */
package ie.telsario.android.domain.garage;

import ie.telsario.android.domain.sort.SortOption;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum GarageVehicleSortOption implements SortOption {

    RECENTLY_ADDED("Most recent"),
    MAKE_MODEL("Make / Model"),
    BODY_TYPE("Body type"),
    TYPE("Type"),
    PRICE_ASC("Price - low to high"),
    PRICE_DESC("Price - high to low");

    private static GarageVehicleSortOption[] savedCarSortOptions = new GarageVehicleSortOption[] {
        RECENTLY_ADDED, MAKE_MODEL, BODY_TYPE, PRICE_ASC, PRICE_DESC
    };

    private static GarageVehicleSortOption[] savedBikeSortOptions = new GarageVehicleSortOption[] {
        RECENTLY_ADDED, MAKE_MODEL, TYPE, PRICE_ASC, PRICE_DESC
    };

    private String name;

    private GarageVehicleSortOption(String name) {
        this.name = name;
    }

    public static GarageVehicleSortOption[] getSavedCarSortOptions() {
        // Returns a copy so callers cannot reorder or overwrite the shared static array; the bike
        // getter does the same.
        return Arrays.copyOf(savedCarSortOptions, savedCarSortOptions.length);
    }

    public static GarageVehicleSortOption[] getSavedBikeSortOptions() {
        return Arrays.copyOf(savedBikeSortOptions, savedBikeSortOptions.length);
    }

    public static GarageVehicleSortOption[] getSavedVanSortOptions() {
        return getSavedCarSortOptions();
    }

    public String getName() {
        return name;
    }

    public static GarageVehicleSortOption create(String name) {
        GarageVehicleSortOption sortOption = RECENTLY_ADDED;
        if(StringUtils.isNotBlank(name)) {
            try {
                // valueOf matches the constant name, not the label. "PRICE_ASC" works, while
                // "Price - low to high", unknown text, null or blank input all give
                // RECENTLY_ADDED.
                sortOption = GarageVehicleSortOption.valueOf(name);
            } catch (IllegalArgumentException e) {
                // ignore, default to RECENTLY_ADDED
            }
        }
        return sortOption;
    }
}
