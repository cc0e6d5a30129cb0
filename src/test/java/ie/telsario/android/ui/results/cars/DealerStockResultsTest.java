/*
 * Drives the app through the near-me dealer search to one dealer's stock page, then checks the
 * adverts listed there and what the page header shows and starts. openStockPageOf does the
 * navigation and waits for the page to load. adverts reads the stock list from the adapter of the
 * resumed stock fragment, and started reads the intents Robolectric records as activities start.
 */
package ie.telsario.android.ui.results.cars;

import static ie.telsario.android.ui.nearme.NearMeTest.click;
import static ie.telsario.android.ui.nearme.NearMeTest.dealers;
import static ie.telsario.android.ui.nearme.NearMeTest.openDealersForm;
import static ie.telsario.android.ui.nearme.NearMeTest.row;
import static ie.telsario.android.ui.nearme.NearMeTest.search;
import static ie.telsario.android.ui.nearme.NearMeTest.setLocation;
import static ie.telsario.android.ui.nearme.NearMeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import merlin.search.android.R;

/**
 * A dealer's stock page, opened from the dealers near me on a phone without Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DealerStockResultsTest {

    /**
     * Runs once before any test of the class, because every launch reads its dealers and adverts
     * from this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aDealerNearMeOpensItsStockPageWithOnlyItsLiveCarsUnderItsDetails() {
        Activity screen = openStockPageOf("Corrib Car Centre");

        // The stand-in server holds six adverts of this dealer: four live cars, one expired and
        // one removed.
        assertEquals("[Skoda Octavia D03, Skoda Fabia D03, Hyundai Tucson D03, Hyundai Kona D03]", adverts(screen).toString());
        assertEquals("Corrib Car Centre", text(screen, R.id.dealer_name));
        assertEquals("74 kms away", text(screen, R.id.dealer_distance));
        assertEquals("Tuam Road, Galway, Galway, H91 R8T2", text(screen, R.id.dealer_address));
    }

    @Test
    public void theHeaderCallsTheDealerOpensItsWebsiteAndDirectionsAndWithoutPlayServicesItsMapInTheBrowser() {
        Activity screen = openStockPageOf("Corrib Car Centre");

        // Each started() call takes one intent off Robolectric's queue, so each check pairs with
        // the click just before it only while every click starts exactly one activity.
        click(screen.findViewById(R.id.dealer_number_button));
        assertEquals("android.intent.action.DIAL tel:+35391771122", started());
        click(screen.findViewById(R.id.website_button));
        assertEquals("android.intent.action.VIEW https://www.corribcars.example", started());
        click(screen.findViewById(R.id.dealer_directions));
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?saddr=52.67,-8.62&daddr=53.29,-9.03", started());
        // The distance opens the dealer on a map, here Google Maps in the browser.
        click(screen.findViewById(R.id.dealer_distance));
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?z=12&q=loc:53.29+-9.03", started());
    }

    /** The action and address of the next activity the app started. */
    public static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Joins action and data with a space, as in "android.intent.action.DIAL tel:+35391771122";
        // gives null when no started activity is left in the queue.
        return intent == null ? null : intent.getAction() + " " + intent.getData();
    }

    // ---- helpers ------------------------------------------------------------------------------

    public static Activity openStockPageOf(String dealer) {
        setLocation();
        Activity screen = AppHost.launch();
        openDealersForm(screen);
        search(screen);
        // Waits up to 10 s for all seven dealers, so the row lookup below runs on the full list
        // rather than a partly loaded one.
        assertTrue(AppHost.waitFor(() -> dealers(screen).size() == 7, 10000));
        click(row(screen.findViewById(android.R.id.list), dealer).findViewById(R.id.viewStock));
        // The stock page loads after the tap, so this waits until the page lists adverts and its
        // header names the same dealer; adverts gives an empty list until the fragment is resumed,
        // which keeps the wait polling.
        assertTrue(AppHost.waitFor(() -> !adverts(screen).isEmpty() && dealer.equals(text(screen, R.id.dealer_name)), 10000));
        return screen;
    }

    /** "make model dealer" of each advert of the shown stock list, in its order. */
    public static List<String> adverts(Activity screen) {
        List<String> adverts = new ArrayList<>();
        // Only a resumed DealerStockResultsFragment counts, so no stock fragment that is not in
        // front is read; with none resumed the list stays empty.
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DealerStockResultsFragment && fragment.isResumed()) {
                // Reads the adapter rather than the rows on screen, so adverts scrolled out of
                // view are counted too.
                Adapter adapter = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    // Items that are not a SearchResult give null and are skipped; a repeated
                    // make-model-dealer string is kept once, at its first position.
                    String advert = item instanceof SearchResult ? ((SearchResult) item).getMake() + " "
                            + ((SearchResult) item).getModel() + " " + ((SearchResult) item).getDealerId() : null;
                    if (advert != null && !adverts.contains(advert)) {
                        adverts.add(advert);
                    }
                }
            }
        }
        return adverts;
    }
}
