/*
 * Drives the car search from the app's start screen: choices in the form narrow the count on its
 * search button, the search opens the results, and the sort spinner reorders them. The helpers
 * scroll lists one position at a time and read only the rows that are laid out. After each step
 * the tests poll with AppHost.waitFor until the server's answers are in.
 */
package ie.telsario.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.domain.sort.SortOption;

import stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import merlin.search.android.R;

/** Searching cars from the app's start: the form, its option lists, the results and their order. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * Kept from startServer so that searchesLogged can read the requests the server has logged.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
        // A spinner tells its listener of a new selection when it is laid out, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void restoreSpinners() {
        // Cleared so that later test classes in the same run get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aMakeAndPriceRangeListOnlyTheServersMatchesInTheChosenOrder() {
        Activity screen = AppHost.launch();
        screen.findViewById(R.id.searchForCars).performClick();
        // The footer first shows the count for an empty form; waiting for it keeps the first
        // choice from racing that initial count.
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 21 cars"), 10000));

        // Each choice is followed by a wait for its own count before the next one, so the counts
        // narrow in turn from 21 to 4, 3 and 2.
        choose(screen, "Make", "Toyota");
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 4 cars"), 10000));
        choose(screen, "Min price", "17500");
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 3 cars"), 10000));
        choose(screen, "Max price", "25000");
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 2 cars"), 10000));

        // Taken before the tap, so the wait below counts only the searches that this tap and the
        // opening results screen log.
        long searchesLogged = searchesLogged();
        screen.findViewById(R.id.textSearchBtn).performClick();
        assertTrue(AppHost.waitFor(() -> results(screen).size() == 2, 10000));
        // The results screen runs the search once more as it opens: both answers are in before sorting.
        assertTrue(AppHost.waitFor(() -> searchesLogged() == searchesLogged + 2, 10000));
        // The server's default order puts the paid-for Corolla first.
        assertEquals(List.of("Toyota Corolla €21,950", "Toyota Yaris €19,450"), results(screen));
        assertTrue(AppHost.visibleTexts(screen).containsAll(List.of("2", "cars found")));

        sortBy(screen, "Price: low to high");
        assertTrue(AppHost.waitFor(() -> results(screen).equals(List.of("Toyota Yaris €19,450", "Toyota Corolla €21,950")), 10000));
    }

    @Test
    public void keywordsThatMatchNothingAreDroppedWithAMessageAndResetClearsTheForm() {
        Activity screen = AppHost.launch();
        screen.findViewById(R.id.searchForCars).performClick();
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 21 cars"), 10000));
        choose(screen, "Make", "Ford");
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 3 cars"), 10000));

        EditText keywords = (EditText) row(screen, "Keywords").findViewById(R.id.option_value);
        keywords.setText("sunroof");
        // Pressing Done on the keyboard submits the keywords; no Ford matches them, so the app
        // shows a toast, keeps the count at 3 and empties the field.
        keywords.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppHost.waitFor(() -> "Sorry, no results were found for your entered keywords"
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 3 cars"), 10000));
        assertEquals("", keywords.getText().toString());

        // The reset control returns the whole form to its start: the count goes back to 21 and
        // Make back to Any.
        screen.findViewById(R.id.reset_search_text).performClick();
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 21 cars"), 10000));
        assertEquals("Any", ((TextView) row(screen, "Make").findViewById(R.id.option_value)).getText().toString());
    }

    private static long searchesLogged() {
        return server.getLogRequests().stream().filter(request -> request.startsWith("logsearch")).count();
    }

    private static String footer(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textSearchBtn)).getText().toString();
    }

    /** Taps the form's row, then the option in the list that slides in. */
    private static void choose(Activity screen, String field, String option) {
        row(screen, field).performClick();
        AppHost.idle();
        ListView options = screen.findViewById(R.id.search_options_list);
        // Fails here if tapping the row did not open the option list, rather than later on a
        // missing option.
        assertTrue(options.isShown());
        childShowing(options, option).performClick();
        AppHost.idle();
    }

    private static View row(Activity screen, String label) {
        return childShowing(screen.findViewById(R.id.right_drawer_list), label);
    }

    /** Scrolls the list to the row that shows the text, as a user would, and returns that row. */
    private static View childShowing(ListView list, String text) {
        for (int position = 0; position < list.getCount(); position++) {
            // A ListView has children only for its laid-out rows, so each position is selected to
            // scroll it into view, and the looper is run to lay it out.
            list.setSelection(position);
            AppHost.idle();
            // Child indexes count from the first visible row: position 12 with row 9 first visible
            // is child 3.
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            // Matches a whole shown text, not part of one, and the first such row wins.
            if (child != null && AppHost.visibleTexts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The results as "make model price", scrolling through the list. */
    static List<String> results(Activity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Before the results screen is shown there is no such list, so the result is empty and
        // waitFor simply polls again.
        for (int position = 0; list != null && position < list.getCount(); position++) {
            list.setSelection(position);
            AppHost.idle();
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            TextView make = child == null ? null : child.findViewById(R.id.make);
            if (make != null && make.isShown()) {
                rows.add(make.getText() + " " + ((TextView) child.findViewById(R.id.model)).getText()
                        + " " + ((TextView) child.findViewById(R.id.price)).getText());
            }
        }
        return rows;
    }

    private static void sortBy(Activity screen, String name) {
        Spinner sort = screen.findViewById(R.id.sortBySpinner);
        for (int i = 0; i < sort.getCount(); i++) {
            if (name.equals(((SortOption) sort.getItemAtPosition(i)).getName())) {
                sort.setSelection(i);
                // Running the looper lets the spinner report the selection to its listener; the
                // property set in startServer makes that happen as it would on a device.
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no sort option " + name);
    }
}
