/*
 * A Robolectric test of comparing saved cars: picking rows in the garage, the comparison table,
 * the side-by-side pictures and the map of dealers. It saves three adverts, switches the garage
 * into compare mode with the compare button, and taps rows to select them. Pressing the button
 * again either shows a toast asking for more cars or opens the comparison, which is found by its
 * fragment tag. The test then goes back with the up arrow, compares all three cars, and checks the
 * table rows in column order with assertRow. The map part fetches the GoogleMap from the resumed
 * map fragment and checks the markers placed on it.
 */
package ie.telsario.android.ui.garage.compare;

import static ie.telsario.android.ui.garage.GarageScreens.garageList;
import static ie.telsario.android.ui.garage.GarageScreens.openGarage;
import static ie.telsario.android.ui.garage.GarageScreens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.host.PlayServicesDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import merlin.search.android.R;

/**
 * Runs with PlayServicesDevice as the application class instead of the default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayServicesDevice.class)
public class CompareSavedCarsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void carsPickedInTheGarageAreComparedSideBySideInPicturesAndOnTheMap() {
        Activity screen = AppHost.launch();
        // Two dealers' cars and a private seller's (1018), saved in this order.
        save(screen, "1001", "1005", "1018");
        ListView list = openGarage(screen, 3);

        // The compare button opens the panel; a tapped row goes into it.
        screen.findViewById(R.id.expandCompareBtn).performClick();
        AppHost.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.idle();
        screen.findViewById(R.id.expandCompareBtn).performClick();
        AppHost.idle();
        // With only one car picked, the second press shows this toast instead of opening the
        // comparison.
        assertEquals("Select two to four cars to compare", ShadowToast.getTextOfLatestToast());

        list.performItemClick(list.getChildAt(1), 1, 0);
        AppHost.idle();
        screen.findViewById(R.id.expandCompareBtn).performClick();
        // The comparison is ready once its fragment exists and its "Key Facts" heading can be
        // seen.
        assertTrue(AppHost.waitFor(() -> fragment(screen) != null && AppHost.visibleTexts(screen).contains("Key Facts"), 10000));
        // Including the next heading, "Transmission", as a third value checks that exactly two
        // columns follow "Fuel Type".
        assertRow(AppHost.visibleTexts(screen), "Fuel Type", "Petrol", "Hybrid", "Transmission");

        // Back in the garage with the up arrow, all three are picked for a second comparison.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        AppHost.idle();
        // After going back, the list is looked up again so the taps go to the list now on screen.
        list = garageList(screen);
        screen.findViewById(R.id.expandCompareBtn).performClick();
        AppHost.idle();
        for (int row = 0; row < 3; row++) {
            list.performItemClick(list.getChildAt(row), row, 0);
        }
        AppHost.idle();
        screen.findViewById(R.id.expandCompareBtn).performClick();
        assertTrue(AppHost.waitFor(() -> fragment(screen) != null && AppHost.visibleTexts(screen).contains("Key Facts"), 10000));

        // Newest first: the private Focus, the Corolla, the dealer's Focus.
        List<String> texts = AppHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("€8,450", "2015 Ford Focus 1.0 EcoBoost Titanium",
                "€21,950", "2020 Toyota Corolla 1.8 Hybrid Luna", "€13,950", "2018 Ford Focus 1.5 TDCi Zetec")));
        // The private seller's column shows "-" under Dealer.
        assertRow(texts, "Dealer", "-", "Shannon Autos", "Liffey Motors");
        assertRow(texts, "Fuel Type", "Petrol", "Hybrid", "Diesel");
        assertRow(texts, "Previous Owners", "3", "1", "2");

        // The picture view places the titles in the same column order as the table.
        screen.findViewById(R.id.compare_images_button).performClick();
        AppHost.idle();
        assertEquals("2015 Ford Focus 1.0 EcoBoost Titanium", text(screen, R.id.vehicle_one_title));
        assertEquals("2020 Toyota Corolla 1.8 Hybrid Luna", text(screen, R.id.vehicle_two_title));
        assertEquals("2018 Ford Focus 1.5 TDCi Zetec", text(screen, R.id.vehicle_three_title));

        // The map shows the two dealers; the private seller has no place on it.
        screen.findViewById(R.id.compare_map_button).performClick();
        GoogleMap map = map(screen);
        assertTrue(ShadowToast.showedToast("Some dealers have no location and are not shown on the map"));
        List<LatLng> pins = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            pins.add(marker.getPosition());
        }
        // Exactly two pins at the two dealers' positions; with the size check, this rules out a
        // pin for the private seller.
        assertTrue(pins.toString(), pins.containsAll(Arrays.asList(new LatLng(52.66, -8.635), new LatLng(53.3302, -6.329))));
        assertEquals(2, pins.size());
        Marker second = map.getMarkers().get(1);
        map.performMarkerClick(second);
        // Tapping a marker should open its info window.
        assertTrue(second.isInfoWindowShown());
    }

    /**
     * The one-element array lets the callback hand back the map; on each poll, every resumed map
     * fragment is asked for its map, and idling delivers the callback.
     */
    private static GoogleMap map(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        assertTrue(AppHost.waitFor(() -> {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CompareMapViewFragment && fragment.isResumed()) {
                    ((CompareMapViewFragment) fragment).getMapAsync(ready -> map[0] = ready);
                }
            }
            AppHost.idle();
            // Waiting for markers as well as the map means the dealers have been placed before the
            // caller reads them.
            return map[0] != null && !map[0].getMarkers().isEmpty();
        }, 10000));
        return map[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null until a comparison fragment is added under its class-name tag.
     */
    private static CompareFragment fragment(Activity screen) {
        return (CompareFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(CompareFragment.class.getName());
    }

    /** The row's heading is followed by one value per compared car. */
    private static void assertRow(List<String> texts, String heading, String... values) {
        // indexOf finds the first place the heading appears, so a heading repeated elsewhere on
        // screen would be matched at its first place.
        int at = texts.indexOf(heading);
        assertTrue(heading, at >= 0);
        // For example, "Dealer" followed by "-", "Shannon Autos" and "Liffey Motors" matches the
        // three values; if the list is too short, subList throws.
        assertEquals(heading, Arrays.asList(values), texts.subList(at + 1, at + 1 + values.length));
    }
}
