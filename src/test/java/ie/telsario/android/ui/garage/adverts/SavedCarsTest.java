/*
 * Robolectric tests for the garage's list of saved cars: sorting it, deleting several rows at
 * once, pull to refresh, and the check of saved adverts against the server when the garage opens.
 * Most tests save adverts through GarageScreens.save and then open the garage tab, which waits for
 * a given row count. The expiry test instead writes SavedVehicle records straight into the vehicle
 * DAO, then reads them back after the app has checked them. Row order is read from the list
 * adapter as advert ids, and every change made in the background is polled with AppHost.waitFor.
 */
package ie.telsario.android.ui.garage.adverts;

import static ie.telsario.android.ui.garage.GarageScreens.advertIds;
import static ie.telsario.android.ui.garage.GarageScreens.app;
import static ie.telsario.android.ui.garage.GarageScreens.openGarage;
import static ie.telsario.android.ui.garage.GarageScreens.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.domain.garage.GarageVehicleSortOption;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.garage.GarageScreens;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.ui.garage.AbstractSelectionAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class SavedCarsTest {

    /**
     * Runs once before the class's tests, so every test in the class uses the same started server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void theSortBarOrdersTheSavedCars() {
        Activity screen = AppHost.launch();
        // Focus €13,950 Hatchback, Passat €10,950 Saloon, RAV4 €28,950 SUV; saved in this order.
        save(screen, "1001", "1004", "1007");
        ListView list = openGarage(screen, 3);
        // By default the list shows the cars newest first, the reverse of the save order.
        assertEquals(Arrays.asList("1007", "1004", "1001"), advertIds(list));

        Spinner sortBy = screen.findViewById(R.id.sortBySpinner);
        // The spinner position is the option's index in this array, so the test assumes the
        // spinner lists the options in the same order.
        List<GarageVehicleSortOption> options = Arrays.asList(GarageVehicleSortOption.getSavedCarSortOptions());
        // Each row gives an option name, then the ids it should produce. For example, PRICE_ASC
        // gives €10,950 (1004), then €13,950 (1001), then €28,950 (1007).
        String[][] expected = {
                {"MAKE_MODEL", "1001", "1007", "1004"},
                {"BODY_TYPE", "1001", "1007", "1004"},
                {"PRICE_ASC", "1004", "1001", "1007"},
                {"PRICE_DESC", "1007", "1001", "1004"},
                {"RECENTLY_ADDED", "1007", "1004", "1001"}};
        for (String[] order : expected) {
            // valueOf turns the row's name into the option; idling lets the adapter apply the new
            // order before it is read.
            sortBy.setSelection(options.indexOf(GarageVehicleSortOption.valueOf(order[0])));
            AppHost.idle();
            // The option name is the failure message; subList(1, 4) takes the three expected ids.
            assertEquals(order[0], Arrays.asList(order).subList(1, 4), advertIds(list));
        }
    }

    @Test
    public void severalSelectedCarsAreDeletedAtOnceAfterTheUserConfirms() {
        Activity screen = AppHost.launch();
        save(screen, "1001", "1004", "1007");
        ListView list = openGarage(screen, 3);

        // In the default order, rows 0 and 2 are 1007 and 1001, so only 1004 should remain.
        GarageScreens.removeRows(screen, list, 0, 2);

        VehicleDAO dao = app(screen).getDatabaseTableFactory().getVehicleDAO();
        // The deletion finishes in the background, so the DAO is polled until a single vehicle is
        // left.
        assertTrue(AppHost.waitFor(() -> dao.getVehicles().size() == 1, 10000));
        assertEquals("1004", dao.getVehicles().get(0).getAdvertId());
        // The same ListView reference is checked again, so the list must update in place.
        assertEquals(Collections.singletonList("1004"), advertIds(list));
        // The service's saved state is polled separately, because it may lag behind the table.
        assertTrue(AppHost.waitFor(() -> !app(screen).getGarageService().isAdvertSaved("1007"), 10000));
        assertFalse(app(screen).getGarageService().isAdvertSaved("1001"));
        assertTrue(app(screen).getGarageService().isAdvertSaved("1004"));
    }

    @Test
    public void aPullToRefreshReloadsTheGarageAndThenLetsCompareStart() {
        Activity screen = AppHost.launch();
        save(screen, "1001", "1005");
        ListView list = openGarage(screen, 2);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        // The fragment is found by the tag that equals its class name.
        SavedCarsFragment garage = (SavedCarsFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(SavedCarsFragment.class.getName());

        garage.onRefresh(); // what the layout calls at the end of a pull
        // A refresh has ended once the layout stops showing it; the two saved cars must still be
        // listed afterwards.
        assertTrue(AppHost.waitFor(() -> !swipe.isRefreshing(), 10000));
        assertEquals(2, list.getCount());

        // The compare button switches on selection; tapping row 0 should leave exactly position 0
        // selected.
        screen.findViewById(R.id.expandCompareBtn).performClick();
        AppHost.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Collections.singletonList(0), ((AbstractSelectionAdapter) list.getAdapter()).getSelections());
    }

    @Test
    public void openingTheGarageChecksOldSavesAgainstTheServerAndMarksTheExpiredOne() {
        Activity screen = AppHost.launch();
        // Records are written straight to the DAO rather than through the service, so their stored
        // dates can be set.
        VehicleDAO dao = app(screen).getDatabaseTableFactory().getVehicleDAO();
        // Saved an hour ago, while all three were on sale: 1022 has expired since, 1023 was removed.
        Date anHourAgo = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        for (String id : new String[]{"1001", "1022", "1023"}) {
            SavedVehicle vehicle = new SavedVehicle();
            vehicle.setAdvertId(id);
            vehicle.setChannel("cars");
            vehicle.setTitle("Saved car " + id);
            vehicle.setMake("Make " + id);
            vehicle.setModel("Model " + id);
            vehicle.setPrice("€9,450");
            vehicle.setDateAdded(anHourAgo);
            // Each record gets a made-up title and make, so a changed title later shows that the
            // server data was applied.
            dao.save(vehicle, false);
        }

        // Opening the garage starts the checks; the expiry mark and the new title are then polled,
        // because both arrive later.
        openGarage(screen, 3);
        assertTrue(AppHost.waitFor(() -> dao.getVehicleById("1022").isExpired(), 10000));
        assertTrue(AppHost.waitFor(() -> "2018 Ford Focus 1.5 TDCi Zetec".equals(dao.getVehicleById("1001").getTitle()), 10000));
        assertFalse(dao.getVehicleById("1001").isExpired());
        // A removed advert (410) ends the check without a change.
        assertFalse(dao.getVehicleById("1023").isExpired());
        // The checked date still equals the seeded value, so no record was written back for 1023.
        assertEquals(anHourAgo, dao.getVehicleById("1023").getExpiryStatusChecked());

        // Back in the garage later, the list shows the mark.
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.home_tab);
        // Switching to another tab and back makes the garage list load again from the stored
        // records.
        AppHost.idle();
        ListView list = openGarage(screen, 3);
        // The expired row is found by its id rather than by an assumed position.
        int expiredRow = advertIds(list).indexOf("1022");
        assertTrue(AppHost.waitFor(() -> ((SavedVehicle) list.getItemAtPosition(expiredRow)).isExpired(), 10000));
        ImageView image = list.getChildAt(expiredRow).findViewById(R.id.advert_image);
        // getCreatedFromResId shows which drawable resource the image was built from.
        assertEquals(R.drawable.expired_ad, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
