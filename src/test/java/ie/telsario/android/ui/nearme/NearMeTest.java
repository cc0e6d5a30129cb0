/*
 * Tests dealers near me when location comes from LocationManager, with the results shown in a
 * GridView under android.R.id.list. The UI tests drive the app only through views: setLocation
 * seeds the permission and a last known fix, openDealersForm and chooseDistance fill the form,
 * search runs it, and dealers reads the grid's adapter. Each click idles the app, and each wait
 * polls for up to ten seconds. One test drives NearMeListAdapter and NearMeViewModel directly,
 * using pages parsed from built JSON. It listens on the event bus to count next-page requests. The
 * public helpers are shared with NearMeMapTest.
 */
package ie.telsario.android.ui.nearme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.merlin.parser.json.DealerSearchResultsJsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import merlin.search.android.R;

/**
 * Dealers near me as the host runs the app: without Google Play services, so the location comes
 * from LocationManager and the dealers show as a list.
 */
@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

    /** Limerick city; the stand-in server's dealers lie 2 to 260 km from it. */
    public static final double LAT = 52.67, LON = -8.62;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void dealersNearTheDeviceComeBackNearestFirstWithinTheChosenDistance() {
        // The location is set before launch, so a last known fix is already there when the app
        // looks for one.
        setLocation();
        Activity screen = AppHost.launch();

        openDealersForm(screen);
        search(screen);
        // Without a distance the server lists every dealer with stock by name; each row shows how
        // far away the dealer is.
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7, 10000));
        // In the name-ordered list of seven, index 2 is Corrib Car Centre, 74 kms from the device.
        assertEquals("Corrib Car Centre", dealers(screen).get(2).getDealer().getName());
        assertEquals("74 kms", dealers(screen).get(2).getDealer().getDistanceAway());

        openDealersForm(screen);
        chooseDistance(screen, "100 km");
        search(screen);
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 3, 10000));
        // At 100 km the order switches to nearest first: 2, 74, then 89 kms.
        assertArrayEquals(new String[] {"Shannon Autos 2 kms", "Corrib Car Centre 74 kms", "Lee Valley Motors 89 kms"},
                namesAndDistances(screen));
        // The on-screen text adds " away" to the distance that getDistanceAway returns.
        assertTrue(AppHost.visibleTexts(screen).contains("2 kms away"));
    }

    @Test
    public void withoutALocationTheAppAsksForItAndListsAllDealersByNameWithoutDistancesOrRadius() {
        // No permission is granted and no fix is seeded, so the app has no location.
        Activity screen = AppHost.launch();

        openDealersForm(screen);
        chooseDistance(screen, "50 km");
        search(screen);

        // The distance needs a location to go with it, so the server gets neither.
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7, 10000));
        assertEquals("Atlantic Bikes", dealers(screen).get(0).getDealer().getName());
        // Name order runs from Atlantic Bikes first to Suirside Commercials seventh.
        assertEquals("Suirside Commercials", dealers(screen).get(6).getDealer().getName());
        assertTrue(dealers(screen).stream().allMatch(d -> d.getDealer().getDistanceAway() == null));
        // INVISIBLE rather than GONE, so the container still takes its space in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.dealer_distance_container).getVisibility());
        // The only permission asked for is fine location.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aLocationFoundOnlyAfterTheListShowsSearchesAgainAndTheListThenShowsHowFarEachDealerIs() {
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        // The permission is granted but no fix exists yet, so the first search returns dealers
        // without distances.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = AppHost.launch();
        openDealersForm(screen);
        search(screen);
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7, 10000));
        assertNull(dealers(screen).get(2).getDealer().getDistanceAway());

        // A fix arrives after the list shows. The wait checks row 2's distance as well as the
        // count, since the count is seven both before and after the new search.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here());
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7
                && "74 kms".equals(dealers(screen).get(2).getDealer().getDistanceAway()), 10000));
        assertTrue(AppHost.visibleTexts(screen).contains("178 kms away"));
    }

    @Test
    public void aPagedListAsksOnceForTheNextPageWhenItsLastRowsAreShownAndThenAppendsIt() throws Exception {
        Activity screen = AppHost.launch();
        TelsarioSearchApplication app = (TelsarioSearchApplication) screen.getApplication();
        List<String> pagesAsked = new ArrayList<>();
        // Records the PAGE_NUM value of every REQUEST_MORE_DEALERS_SEARCH event, so the test can
        // count next-page requests and see which page each asked for.
        app.getEventBus().registerEventListener(new SelfRegisteringSystemEventListener() {
            @Override
            public Collection<SystemEvent> getEventsToListenFor() {
                return Collections.singletonList(SystemEvent.REQUEST_MORE_DEALERS_SEARCH);
            }

            @Override
            public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
                pagesAsked.add(((SearchCriteria) params.get(EventKey.SEARCH_CRITERIA)).getSearchParameter(SearchRefinement.PAGE_NUM).getValue());
            }
        });
        NearMeViewModel model = new NearMeViewModel();
        // Page 1 carries 10 of the 12 results, so the model knows more remain.
        model.setDealerContactDetailsList(page(app, 1, 10), null);
        NearMeListAdapter adapter = new NearMeListAdapter(app, model);
        GridView grid = new GridView(screen);

        // Ten dealers of twelve: a loading row follows them.
        assertEquals(11, adapter.getCount());
        assertNull(adapter.getItem(10));
        // Showing row 7 asks for nothing. After rows 8 and 9 have both been shown, exactly one
        // request has gone out, for page "2", so showing the last rows does not ask twice.
        adapter.getView(7, null, grid);
        assertTrue(pagesAsked.isEmpty());
        adapter.getView(8, null, grid);
        adapter.getView(9, null, grid);
        assertEquals(Collections.singletonList("2"), pagesAsked);

        // Adding page 2's two dealers makes 12 of 12, so the loading row goes: the count is 12 and
        // index 11 is Dealer 12.
        model.addDealers(page(app, 2, 2));
        assertEquals(12, adapter.getCount());
        assertEquals("Dealer 12", ((DealerContactDetails) adapter.getItem(11)).getDealer().getName());
    }

    /** One page of the dealer search as the server answers it: 12 dealers, 10 a page. */
    private static DealerContactDetailsList page(TelsarioSearchApplication app, int page, int dealers) throws Exception {
        // The totals are fixed at 2 pages and 12 results; only currentPage and the entries change
        // with the arguments.
        StringBuilder json = new StringBuilder("{\"resultType\":\"Success\",\"numberOfPages\":2,\"numberOfResults\":12,\"currentPage\":")
                .append(page).append(",\"results\":[");
        for (int i = 1; i <= dealers; i++) {
            // Dealers are numbered across pages: page 2, i = 1 gives n = 11.
            int n = (page - 1) * 10 + i;
            // A comma goes before every entry except the first, so the array stays valid JSON.
            json.append(i > 1 ? "," : "").append("{\"id\":\"X").append(n).append("\",\"name\":\"Dealer ").append(n)
                    .append("\",\"psl\":false,\"simi\":false,\"locality\":{\"town\":\"Ennis\",\"county\":\"Clare\",")
                    .append("\"latitude\":52.84,\"longitude\":-8.98}}");
        }
        json.append("]}");
        return new DealerSearchResultsJsonParser().parse(
                new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)), page, app);
    }

    // ---- helpers ------------------------------------------------------------------------------

    public static void setLocation() {
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        // Grants the permission and seeds a network-provider fix at LAT, LON, so the app finds a
        // location without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here());
    }

    static Location here() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** The search tab, then its dealers tab, once the dealer count has come back. */
    public static void openDealersForm(Activity screen) {
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.search_tab);
        AppHost.idle();
        TabLayout tabs = screen.findViewById(R.id.search_tabs);
        // Tab 1 is selected only when it is not already on, since a test may open the form a
        // second time.
        if (tabs.getSelectedTabPosition() != 1) {
            tabs.getTabAt(1).select();
        }
        // Returns only once the button reads "Search Dealers", and fails the test after ten
        // seconds.
        assertTrue(AppHost.waitFor(() -> "Search Dealers".equals(text(screen, R.id.textSearchBtn)), 10000));
    }

    public static void chooseDistance(Activity screen, String distance) {
        // Opens the Distance row in the right drawer, waits for the option rows, and taps the
        // chosen one. It then waits until the drawer shows that distance and the button reads
        // "Search Dealers" again.
        click(row(screen.findViewById(R.id.right_drawer_list), "Distance"));
        assertTrue(AppHost.waitFor(() -> row(screen.findViewById(R.id.search_options_list), distance) != null, 10000));
        click(row(screen.findViewById(R.id.search_options_list), distance));
        assertTrue(AppHost.waitFor(() -> row(screen.findViewById(R.id.right_drawer_list), distance) != null
                && "Search Dealers".equals(text(screen, R.id.textSearchBtn)), 10000));
    }

    public static void search(Activity screen) {
        click(screen.findViewById(R.id.textSearchBtn));
        AppHost.idle();
    }

    /** The dealers of the near-me list, in its order; none while the list is not shown. */
    public static List<DealerContactDetails> dealers(Activity screen) {
        List<DealerContactDetails> dealers = new ArrayList<>();
        View list = screen.findViewById(android.R.id.list);
        // An absent, non-grid or hidden list gives an empty result, so size checks inside waitFor
        // keep polling until the list shows.
        if (list instanceof GridView && list.isShown()) {
            GridView grid = (GridView) list;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                // Null items, such as the loading row, are skipped, so only real dealers are
                // returned.
                if (item != null) {
                    dealers.add((DealerContactDetails) item);
                }
            }
        }
        return dealers;
    }

    public static String[] namesAndDistances(Activity screen) {
        // For example "Shannon Autos 2 kms"; a dealer without a distance gives "name null".
        return dealers(screen).stream().map(d -> d.getDealer().getName() + " " + d.getDealer().getDistanceAway())
                .toArray(String[]::new);
    }

    /** The shown row of the list that holds a text view with this text, or null. */
    public static View row(AbsListView list, String text) {
        // Only the children currently laid out are searched, not every adapter item; a null list
        // gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean hasText(View view, String text) {
        // contentEquals compares the view's CharSequence, so styled text matches too. Groups are
        // searched depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Returns null for a missing view or a view that is not a TextView, so waits can poll
        // before the view exists.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static void click(View view) {
        // Fails, naming the view, if it is null, hidden or disabled; otherwise clicks and idles
        // the app.
        assertTrue("clickable " + view, view != null && view.isShown() && view.isEnabled());
        view.performClick();
        AppHost.idle();
    }
}
