package ie.telsario.android.ui.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ie.telsario.android.host.AppHost;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import merlin.search.android.R;

/** The results list of a search of all cars: pages of ten, banner cells and the featured dealer cell. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsPagingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void scrollingPastTheFirstTenResultsLoadsTheSecondPage() {
        Activity screen = AppHost.launch();
        screen.findViewById(R.id.searchForCars).performClick();
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 21 cars"), 10000));
        screen.findViewById(R.id.textSearchBtn).performClick();

        // 21 results, two banner cells, at 5 and 12, and the featured dealer cell at 19.
        assertTrue(AppHost.waitFor(() -> list(screen) != null && list(screen).getCount() == 24, 10000));
        assertEquals("Hyundai Tucson €26,450", advertAt(screen, 0));
        assertEquals("Kia Sportage €24,450", advertAt(screen, 10));

        // Jumping straight to the featured dealer cell, before its page is in, shows an empty row.
        assertNotNull(scrollTo(screen, 19));

        // The eleventh result is the first of the second page.
        scrollTo(screen, 11);
        assertTrue(AppHost.waitFor(() -> "Toyota Yaris €19,450".equals(advertAt(screen, 11)), 10000));
        assertEquals("Hyundai Kona €27,950", advertAt(screen, 13));

        // Position 19 holds the featured dealer cell with the dealer adverts the page came with.
        List<String> featured = AppHost.visibleTexts(scrollTo(screen, 19));
        assertTrue(featured.toString(), featured.containsAll(List.of("Corrib Car Centre", "More stock",
                "€26,450", "2021 Hyundai", "Tucson", "€21,950", "2020 Toyota", "Corolla")));

        // It is one more cell: the eighteenth result follows it, and the last of the 21 is at 23.
        assertEquals("Volkswagen Golf €14,750", advertAt(screen, 20));
        assertTrue(AppHost.waitFor(() -> "Toyota Avensis €2,950".equals(advertAt(screen, 23)), 10000));
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(android.R.id.list);
    }

    private static String footer(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textSearchBtn)).getText().toString();
    }

    /** Scrolls the results to the position, as a user would, and returns its row. */
    private static View scrollTo(Activity screen, int position) {
        ListView list = list(screen);
        list.setSelection(position);
        AppHost.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String advertAt(Activity screen, int position) {
        View row = scrollTo(screen, position);
        TextView make = row.findViewById(R.id.make);
        if (make == null || !make.isShown()) {
            return null;
        }
        return make.getText() + " " + ((TextView) row.findViewById(R.id.model)).getText()
                + " " + ((TextView) row.findViewById(R.id.price)).getText();
    }
}
