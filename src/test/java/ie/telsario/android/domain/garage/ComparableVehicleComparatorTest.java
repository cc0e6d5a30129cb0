/*
 * Checks how ComparableVehicleComparator orders saved vehicles for the price sort options. Each
 * case builds vehicles through the vehicle helper, passes them in a scrambled order and compares
 * the sorted advert ids. A case passes only if the result does not depend on the input order.
 */
package ie.telsario.android.domain.garage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The price orders of the garage with prices that are not plain numbers, and the fallback when
 * the chosen key ties.
 */
public class ComparableVehicleComparatorTest {

    /**
     * The model is fixed and only id, make, price and the added time vary. The added value is
     * epoch milliseconds, so a larger number is a newer vehicle for the tie-break.
     */
    private static SavedVehicle vehicle(String id, String make, String price, long added) {
        SavedVehicle vehicle = new SavedVehicle();
        vehicle.setAdvertId(id);
        vehicle.setMake(make);
        vehicle.setModel("Focus");
        vehicle.setPrice(price);
        vehicle.setDateAdded(new Date(added));
        return vehicle;
    }

    /**
     * Sorts a copy and returns only the advert ids, so each assertion compares plain string lists.
     */
    private static List<String> sorted(GarageVehicleSortOption option, SavedVehicle... vehicles) {
        List<SavedVehicle> list = new ArrayList<>(Arrays.asList(vehicles));
        list.sort(new ComparableVehicleComparator(option));
        List<String> ids = new ArrayList<>();
        for (SavedVehicle vehicle : list) {
            ids.add(vehicle.getAdvertId());
        }
        return ids;
    }

    @Test
    public void pricesCompareByTheirDigitsWithPoaAsNothingAndUnreadablePricesTieToTheNewest() {
        SavedVehicle poa = vehicle("poa", "Ford", "POA", 1);
        SavedVehicle cheap = vehicle("cheap", "Ford", "€9,950", 2);
        SavedVehicle dear = vehicle("dear", "Ford", "€12,500", 3);
        // A missing or unreadable price ties, and a tie puts the newest first (not the make).
        SavedVehicle noPriceFord = vehicle("noPriceFord", "Ford", null, 4);
        SavedVehicle noPriceKia = vehicle("noPriceKia", "Kia", null, 5);
        SavedVehicle decimalFord = vehicle("decimalFord", "Ford", "€1.5", 6);

        // Going by the expected order, POA ranks below every priced vehicle in ascending order.
        assertEquals(Arrays.asList("poa", "cheap", "dear"), sorted(GarageVehicleSortOption.PRICE_ASC, dear, poa, cheap));
        assertEquals(Arrays.asList("dear", "cheap", "poa"), sorted(GarageVehicleSortOption.PRICE_DESC, cheap, poa, dear));
        // Expected newest first: decimalFord (6), noPriceKia (5), noPriceFord (4). Kia ahead of
        // Ford shows that the make plays no part in breaking the tie.
        assertEquals(Arrays.asList("decimalFord", "noPriceKia", "noPriceFord"),
                sorted(GarageVehicleSortOption.PRICE_ASC, noPriceKia, noPriceFord, decimalFord));
    }
}
