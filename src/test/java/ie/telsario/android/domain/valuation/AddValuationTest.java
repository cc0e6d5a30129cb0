/*
 * Drives the app end to end under Robolectric, from the landing screen's valuation button to
 * stored, listed and opened valuations. AppHost starts the test server, launches the activity and
 * runs pending main-thread work after each click. Storage happens asynchronously, so counts taken
 * from the Room database are polled against a count taken before the test. The notification badge
 * tracks unread valuations: 1, then 2, then back down as each one is opened. The steps must run in
 * this order, because each one starts from the screen the previous one left.
 */
package ie.telsario.android.domain.valuation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.persistence.database.VehicleValuationRoomDatabase;
import ie.telsario.android.ui.navigation.GlobalNavigationItem;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.CombinedSearchFormFragment;
import ie.telsario.android.ui.search.SearchManager;
import ie.telsario.android.ui.CZWebViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import merlin.search.android.R;

/** From the landing screen's valuation button to the stored, listed and badged valuation. */
@RunWith(RobolectricTestRunner.class)
public class AddValuationTest {

    /**
     * Runs once for the class, before any activity is launched, so valuation requests have a
     * server to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void valuationsForKnownRegistrationsAreStoredListedBadgedAndOpened() {
        Activity screen = AppHost.launch();
        // The database may already hold valuations, so later counts are taken relative to this
        // one.
        int before = stored(screen).size();

        // From the landing screen's button. The server values the 2018 Focus at 21,000 less 0.06 a km.
        screen.findViewById(R.id.start_valuation).performClick();
        AppHost.idle();
        // The registration is typed in lower case with spaces and is expected back stored as
        // "181-D-10234".
        addValuation(screen, "181 d 10234", "50000");
        // Polls for up to 15000 ms until the new row appears.
        assertTrue(AppHost.waitFor(() -> stored(screen).size() == before + 1, 15000));
        VehicleValuation stored = stored(screen).get(0);
        assertEquals("181-D-10234", stored.getRegistration());
        // 21,000 - 50,000 km × 0.06 = 21,000 - 3,000 = 18,000.
        assertEquals(18000.0, stored.getPriceWithMileageAdjusted(), 0.001);
        assertEquals(50000, stored.getMileageInKM());
        assertEquals("A new Valuation has been received", ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge(screen));

        // More -> Valuations lists it; the list's add button adds a second one, a 2020 Corolla.
        openValuations(screen);
        screen.findViewById(R.id.valuation_fab).performClick();
        AppHost.idle();
        addValuation(screen, "201-L-4471", "20000");
        assertTrue(AppHost.waitFor(() -> stored(screen).size() == before + 2, 15000));
        assertEquals("2", badge(screen));

        // Back on the list, newest first, each with the value the server computed.
        RecyclerView list = screen.findViewById(R.id.valuation_recycler_view);
        assertEquals(before + 2, list.getAdapter().getItemCount());
        // Row 0 is the newer Corolla, so the list puts the newest first.
        assertEquals(List.of("201-L-4471", "Toyota Corolla", "2020", "€27,100"), row(list, 0));
        assertEquals(List.of("181-D-10234", "Ford Focus", "2018", "€18,000"), row(list, 1));
        // Neither valuation has been opened yet, so the Focus row still shows its unread
        // indicator.
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.valuation_item_read_indicator).getVisibility());

        // Opening one shows it in full and marks it seen: one unread is left.
        list.getLayoutManager().findViewByPosition(1).performClick();
        AppHost.idle();
        assertEquals("€18,000*", ((TextView) screen.findViewById(R.id.full_val_price)).getText().toString());
        assertEquals("2018 (181)", ((TextView) screen.findViewById(R.id.full_val_year)).getText().toString());
        assertEquals("50,000km", ((TextView) screen.findViewById(R.id.full_val_mileage)).getText().toString());
        // Opening the Focus leaves only the Corolla unread.
        assertEquals("1", badge(screen));

        // Its buttons: similar cars (setupView keeps that link hidden, with its listener set) opens
        // the car search form with the valuation's model; sell opens the sell page.
        screen.findViewById(R.id.full_val_view_similar).performClick();
        AppHost.idle();
        assertTrue(shown(screen) instanceof CombinedSearchFormFragment);
        // The search criteria are a shared singleton, which is how the valuation's model is seen
        // to have reached the search form.
        assertEquals("Focus", SearchManager.getInstance().getSearchCriteria().getSearchParameter(SearchRefinement.MODEL).getValue());
        openValuations(screen);
        ((RecyclerView) screen.findViewById(R.id.valuation_recycler_view)).getLayoutManager().findViewByPosition(0).performClick();
        AppHost.idle();
        assertEquals("", badge(screen));
        screen.findViewById(R.id.full_val_sell_button).performClick();
        AppHost.idle();
        assertTrue(shown(screen) instanceof CZWebViewFragment);
    }

    /**
     * Selects the More tab and then clicks every navigation entry whose route is VALUATION. The
     * row view is built through the adapter because performItemClick needs one. Idling after both
     * steps lets the fragment changes finish.
     */
    private static void openValuations(Activity screen) {
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.more_tab);
        AppHost.idle();
        ListView nav = screen.findViewById(R.id.global_nav_items);
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            if (((GlobalNavigationItem) nav.getAdapter().getItem(i)).getNavigationRoute() == NavigationRoute.VALUATION) {
                nav.performItemClick(nav.getAdapter().getView(i, null, nav), i, 0);
            }
        }
        AppHost.idle();
    }

    /**
     * Reads whichever fragment currently fills the main container, which is how a button's
     * destination is checked.
     */
    private static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Only fills the form and submits it. Callers idle or wait for storage themselves.
     */
    private static void addValuation(Activity screen, String registration, String mileage) {
        ((EditText) screen.findViewById(R.id.new_valuation_reg_input)).setText(registration);
        ((EditText) screen.findViewById(R.id.new_valuation_mileage_input)).setText(mileage);
        screen.findViewById(R.id.start_new_valuation).performClick();
    }

    /**
     * A hidden badge reads as "", so the test can tell "no unread" apart from a count.
     */
    private static String badge(Activity screen) {
        TextView badge = screen.findViewById(R.id.bottom_nav_notification_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * The position must already be laid out, since the row is read from the layout manager. The
     * four texts come back in this order: registration, make, year, price.
     */
    private static List<String> row(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.valuation_item_reg, R.id.valuation_item_make, R.id.valuation_item_year, R.id.valuation_item_price}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads straight from the Room DAO, without going through the UI.
     */
    private static List<VehicleValuation> stored(Activity screen) {
        return VehicleValuationRoomDatabase.Companion.getDatabase(screen).valuationDAO().getAllValuations();
    }
}
