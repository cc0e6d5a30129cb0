/*
 * Tests dealers near me under the PlayServicesDevice application, on a fixed-size screen,
 * switching the dealer results between list and map. They reuse NearMeTest's helpers to set the
 * location, fill the dealers form and search. They use DealerStockResultsTest's helpers to open a
 * stock page, read adverts and read the last started intent. Each test searches first, then
 * toggles to the map or opens it from a stock page. It then gets the GoogleMap through map(),
 * which polls until a resumed fragment of the given type has a map with pins. It checks marker
 * titles, the dealer panel's TextViews and the intents the panel buttons start.
 */
package ie.telsario.android.ui.nearme;

import static ie.telsario.android.ui.nearme.NearMeTest.chooseDistance;
import static ie.telsario.android.ui.nearme.NearMeTest.click;
import static ie.telsario.android.ui.nearme.NearMeTest.dealers;
import static ie.telsario.android.ui.nearme.NearMeTest.openDealersForm;
import static ie.telsario.android.ui.nearme.NearMeTest.search;
import static ie.telsario.android.ui.nearme.NearMeTest.setLocation;
import static ie.telsario.android.ui.results.cars.DealerStockResultsTest.adverts;
import static ie.telsario.android.ui.results.cars.DealerStockResultsTest.openStockPageOf;
import static ie.telsario.android.ui.results.cars.DealerStockResultsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.host.PlayServicesDevice;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import merlin.search.android.R;

/**
 * Dealers near me on a phone with Google Play services: the location comes from the fused client
 * and the dealers can be shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayServicesDevice.class,
        qualifiers = "w411dp-h891dp-xxhdpi")
public class NearMeMapTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void theMapShowsAPinForEachDealerNearTheDeviceAndATappedPinFillsTheDealerPanel() {
        setLocation();
        Activity screen = AppHost.launch();
        openDealersForm(screen);
        search(screen);
        // The first search has no distance, so all seven dealers come back; the form is only
        // reopened after they show.
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7, 10000));
        openDealersForm(screen);
        chooseDistance(screen, "100 km");
        search(screen);
        // At 100 km only three of the seven remain, as in NearMeTest's distance test.
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 3, 10000));

        click(screen.findViewById(R.id.toggleToMap));
        GoogleMap map = map(screen, NearMeMapViewFragment.class);
        // Pins are added in the list's nearest-first order, so index 0 is Shannon Autos at 2 kms.
        assertEquals("[Shannon Autos, Corrib Car Centre, Lee Valley Motors]", titles(map).toString());
        // The nearest dealer is selected: its pin shows its window and the panel shows it.
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals("Shannon Autos", text(screen, R.id.dealerName));
        assertEquals("2 kms", text(screen, R.id.dealerDistance));
        // The camera frames the three pins.
        assertEquals(52.3, map.getCameraPosition().target.latitude, 0.6);
        assertEquals(-8.7, map.getCameraPosition().target.longitude, 0.6);

        // Tapping a pin moves the selection: the panel and the shown info window both switch to
        // that dealer.
        map.performMarkerClick(marker(map, "Lee Valley Motors"));
        AppHost.idle();
        assertEquals("Lee Valley Motors", text(screen, R.id.dealerName));
        assertEquals("89 kms", text(screen, R.id.dealerDistance));
        assertTrue(marker(map, "Lee Valley Motors").isInfoWindowShown());

        click(screen.findViewById(R.id.toggleToList));
        // Going back to the list keeps the 100 km filter, so the same three dealers show.
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 3, 10000));
    }

    @Test
    public void theDealerPanelCallsTheDealerOpensItsWebsiteDirectionsAndItsStock() {
        setLocation();
        Activity screen = AppHost.launch();
        openDealersForm(screen);
        search(screen);
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7, 10000));
        click(screen.findViewById(R.id.toggleToMap));
        GoogleMap map = map(screen, NearMeMapViewFragment.class);
        // Without a distance the first of the seven name-ordered dealers is selected on the map.
        assertEquals("Atlantic Bikes", text(screen, R.id.dealerName));

        click(screen.findViewById(R.id.callDealer));
        // Each panel button is checked by the action and data of the intent it starts, read
        // through started().
        assertEquals("android.intent.action.DIAL tel:+353719143210", started());
        click(screen.findViewById(R.id.viewWebsite));
        assertEquals("android.intent.action.VIEW https://www.atlanticbikes.example", started());
        click(screen.findViewById(R.id.getDirections));
        // The start point is the device location from NearMeTest's LAT and LON (52.67, -8.62), and
        // the destination is the selected dealer's position.
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?saddr=52.67,-8.62&daddr=54.27,-8.475", started());

        // Selecting another pin before View stock makes the stock page that of Shannon Autos, with
        // three adverts.
        map.performMarkerClick(marker(map, "Shannon Autos"));
        AppHost.idle();
        click(screen.findViewById(R.id.viewStock));
        assertTrue(AppHost.waitFor(() -> adverts(screen).size() == 3, 10000));
        assertEquals("[Toyota Yaris D02, Toyota Corolla D02, Toyota RAV4 D02]", adverts(screen).toString());
    }

    @Test
    public void theDistanceOnADealersStockPageShowsTheDealerOnTheMap() {
        Activity screen = openStockPageOf("Corrib Car Centre");

        // Tapping the stock page's distance opens a DealerMapViewFragment that holds a single pin
        // for that dealer.
        click(screen.findViewById(R.id.dealer_distance));
        GoogleMap map = map(screen, DealerMapViewFragment.class);
        assertEquals("[Corrib Car Centre]", titles(map).toString());
        assertEquals(53.29, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals("Corrib Car Centre", text(screen, R.id.dealerName));
        assertEquals("74 kms", text(screen, R.id.dealerDistance));
        click(screen.findViewById(R.id.callDealer));
        assertEquals("android.intent.action.DIAL tel:+35391771122", started());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The map of the shown map fragment of this type, once it is ready. */
    static GoogleMap map(Activity screen, Class<? extends SupportMapFragment> type) {
        // A one-element array lets the map callback, a lambda, hand the map back out.
        GoogleMap[] map = new GoogleMap[1];
        // Each poll asks every resumed fragment of the type for its map, then idles so the
        // callback runs. It succeeds only once a map exists and holds at least one marker, so
        // callers never see an empty map.
        assertTrue(AppHost.waitFor(() -> {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isResumed()) {
                    ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
                }
            }
            AppHost.idle();
            return map[0] != null && !map[0].getMarkers().isEmpty();
        }, 10000));
        // If ten seconds pass without a ready map, assertTrue fails first, so a null map is never
        // returned.
        return map[0];
    }

    static List<String> titles(GoogleMap map) {
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    static Marker marker(GoogleMap map, String title) {
        // The first marker whose title matches is returned; the assertion names the missing title.
        Marker marker = map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
        assertNotNull(title, marker);
        return marker;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
