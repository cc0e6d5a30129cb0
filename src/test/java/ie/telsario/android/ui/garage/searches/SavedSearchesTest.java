/*
 * Robolectric tests for saved searches: saving a search from its results, running it again from
 * the saved list, sorting the saved list, turning on alerts and deleting several searches at once.
 * The first test goes through the UI: it refines the search form by make, follows the save action
 * into SaveSearchActivity, and then reaches the saved list through the More tab. The second test
 * writes SavedSearch records straight into the DAO and checks each UI action against the DAO
 * afterwards. Helpers find rows by the text they show, scrolling the list so that each row has a
 * view. They also gather the text of visible result rows, walking the view tree recursively.
 */
package ie.telsario.android.ui.garage.searches;

import static ie.telsario.android.ui.garage.GarageScreens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.SavedSearchSortOption;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.garage.GarageScreens;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.ui.activity.SaveSearchActivity;
import ie.telsario.android.ui.navigation.GlobalNavigationItem;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchesTest {

    /**
     * Runs once before the class's tests, so both tests use the same started server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aSearchSavedFromItsResultsIsListedUnderSavedSearchesAndRunsAgainFromThere() {
        Activity screen = AppHost.launch();
        screen.findViewById(R.id.searchForCars).performClick();
        // The unrefined count must be loaded before a refinement is chosen; choosing Toyota then
        // narrows it to 4.
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 21 cars"), 10000));
        choose(screen, "Make", "Toyota");
        assertTrue(AppHost.waitFor(() -> footer(screen).equals("Search 4 cars"), 10000));
        screen.findViewById(R.id.textSearchBtn).performClick();
        // The results header shows the count and "cars found" as separate texts.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).containsAll(Arrays.asList("4", "cars found")), 10000));

        shadowOf(screen).clickMenuItem(R.id.save_action_bar_button);
        // AppHost.follow gives the activity the save action started, which must be the save form.
        Activity form = AppHost.follow(screen);
        assertTrue(form instanceof SaveSearchActivity);
        assertTrue(AppHost.visibleTexts(form).containsAll(Arrays.asList("Make", "Toyota")));
        EditText name = form.findViewById(R.id.search_name_field);
        name.setText("My Toyotas");
        form.findViewById(R.id.saveBtn).performClick();
        // Saving closes the form, so the test waits for it to finish before checking the toast.
        assertTrue(AppHost.waitFor(form::isFinishing, 10000));
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());

        ListView searches = openSavedSearches(screen, 1);
        View row = searches.getChildAt(0);
        assertEquals("My Toyotas", text(row, R.id.search_name));
        String criteria = text(row, R.id.search_criteria);
        // The summary is checked only for substrings: the make in upper case and "National".
        assertTrue(criteria, criteria.contains("TOYOTA") && criteria.contains("National"));

        searches.performItemClick(row, 0, 0);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).containsAll(Arrays.asList("4", "cars found")), 10000));
        List<String> makes = new ArrayList<>();
        collectMakes(screen.getWindow().getDecorView(), makes);
        // A non-empty list is required, so the loop below cannot pass while no results are shown.
        assertFalse(makes.isEmpty());
        for (String make : makes) {
            assertEquals("Toyota", make);
        }
    }

    @Test
    public void theSavedSearchesSortTheirAlertsToggleAndSeveralAreDeletedAtOnce() {
        Activity screen = AppHost.launch();
        SavedSearchDAO dao = app(screen).getDatabaseTableFactory().getSavedSearchDAO();
        // Three searches with the same criteria are saved in the order Beta, Alpha, Gamma, so only
        // their names and save order differ.
        dao.save(new SavedSearch(null, "Beta", "cars", false, toyotas()), false);
        dao.save(new SavedSearch(null, "Alpha", "cars", false, toyotas()), false);
        dao.save(new SavedSearch(null, "Gamma", "cars", false, toyotas()), false);

        ListView list = openSavedSearches(screen, 3);
        // Most recent first, then by name.
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), names(list));
        Spinner sortBy = screen.findViewById(R.id.sortBySpinner);
        // The spinner position is taken as the option's index in values(), so the test assumes the
        // spinner uses that order.
        sortBy.setSelection(Arrays.asList(SavedSearchSortOption.values()).indexOf(SavedSearchSortOption.NAME));
        AppHost.idle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(list));

        // Alerts on for Beta.
        list.getChildAt(1).findViewById(R.id.multi_select_toggle).performClick();
        // After sorting by name, child 1 is Beta; its alert is saved in the background, so the DAO
        // is polled.
        assertTrue(AppHost.waitFor(() -> alert(dao, "Beta"), 10000));
        assertFalse(alert(dao, "Alpha"));

        // Under name order, rows 0 and 2 are Alpha and Gamma, so only Beta should remain.
        GarageScreens.removeRows(screen, list, 0, 2);
        assertTrue(AppHost.waitFor(() -> dao.getSavedSearches(Channel.CARS).size() == 1, 10000));
        assertEquals("Beta", dao.getSavedSearches(Channel.CARS).get(0).getName());
        assertEquals(Arrays.asList("Beta"), names(list));
    }

    private static SearchCriteria toyotas() {
        SearchCriteria criteria = new SearchCriteria(new SearchLocation());
        criteria.addRefinement(SearchRefinement.MAKE, new SimpleSearchParameter("Toyota"));
        return criteria;
    }

    /**
     * Reports the alert flag of the first search with that name; an unknown name fails the test
     * instead of returning false.
     */
    private static boolean alert(SavedSearchDAO dao, String name) {
        for (SavedSearch search : dao.getSavedSearches(Channel.CARS)) {
            if (search.getName().equals(name)) {
                return search.isAlert();
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Reads names from the adapter in list order, including rows that have no view.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((SavedSearch) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** More, then its Saved Searches item; waits for the list to hold the given number of rows. */
    private static ListView openSavedSearches(Activity screen, int rows) {
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.more_tab);
        // Idles so that the More screen and its item list exist before they are read.
        AppHost.idle();
        ListView items = screen.findViewById(R.id.global_nav_items);
        for (int i = 0; i < items.getCount(); i++) {
            if (((GlobalNavigationItem) items.getItemAtPosition(i)).getNavigationRoute() == NavigationRoute.SAVED_CAR_SEARCHES) {
                // getChildAt counts from the first visible row, so the position is shifted by
                // getFirstVisiblePosition; the loop does not stop, so every matching item is
                // clicked.
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, 0);
            }
        }
        assertTrue(AppHost.waitFor(() -> {
            ListView list = screen.findViewById(android.R.id.list);
            // Requiring one child view per row also makes sure every row has been laid out before
            // the caller reads getChildAt.
            return list != null && list.getCount() == rows && list.getChildCount() == rows;
        }, 10000));
        return screen.findViewById(android.R.id.list);
    }

    private static String footer(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textSearchBtn)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the search form's row, then the option in the list that slides in. */
    private static void choose(Activity screen, String field, String option) {
        // The field's row is found in the right-hand list; after the tap, the value is picked from
        // the options list.
        childShowing(screen.findViewById(R.id.right_drawer_list), field).performClick();
        AppHost.idle();
        childShowing(screen.findViewById(R.id.search_options_list), option).performClick();
        AppHost.idle();
    }

    private static View childShowing(ListView list, String text) {
        for (int position = 0; position < list.getCount(); position++) {
            // Scrolling to each position gives its row a view before getChildAt reads it, offset
            // by the first visible row; if no row shows the text, the search fails.
            list.setSelection(position);
            AppHost.idle();
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            List<String> texts = new ArrayList<>();
            collectTexts(child, texts);
            if (texts.contains(text)) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Any TextView counts, including subclasses, and nested views are collected in depth-first
        // order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The makes shown by the visible result rows. */
    private static void collectMakes(View view, List<String> makes) {
        // Hidden subtrees are skipped, so only makes the user can see are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with the make id are collected, so other text in a row is ignored.
        if (view.getId() == R.id.make && view instanceof TextView) {
            makes.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMakes(((ViewGroup) view).getChildAt(i), makes);
            }
        }
    }
}
