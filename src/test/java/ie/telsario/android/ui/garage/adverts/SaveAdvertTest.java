/*
 * Robolectric tests for saving one advert from the search results and then removing it, driven by
 * taps on the app's own views and menu items and checked against the garage service and the stored
 * vehicles table. Each test launches the app, runs an unrefined search, and takes the first bound
 * result row found by a depth-first walk of the window's views. From that row it saves the advert,
 * either with its save button or with the advert's own action bar. Every step that waits on the
 * app polls a condition through AppHost.waitFor with a limit of 10000 instead of assuming the work
 * has finished.
 */
package ie.telsario.android.ui.garage.adverts;

import static ie.telsario.android.ui.garage.GarageScreens.app;
import static ie.telsario.android.ui.garage.GarageScreens.openGarage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.results.SearchResultViewHolder;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class SaveAdvertTest {

    /**
     * Runs once before the class's tests, so both tests share one started server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void anAdvertSavedFromTheResultsIsInTheGarageAndItsActionBarRemovesIt() {
        Activity screen = AppHost.launch();
        searchAllCars(screen);
        SearchResultViewHolder result = firstResult(screen);
        // The id and make are read from the bound result before anything is clicked, so later
        // checks compare against what that row showed.
        String advertId = result.getSearchResult().getAdvertId();
        String make = result.getSearchResult().getMake();

        result.getSaveButton().performClick();
        assertTrue(AppHost.waitFor(() -> app(screen).getGarageService().isAdvertSaved(advertId), 10000));

        // openGarage waits for exactly one row, so any other saved advert left behind would fail
        // the test here.
        ListView garage = openGarage(screen, 1);
        String title = ((TextView) garage.getChildAt(0).findViewById(R.id.advert_title)).getText().toString();
        assertTrue(title, title.contains(make));

        // The saved advert opens from the garage; its action bar offers Remove.
        garage.performItemClick(garage.getChildAt(0), 0, 0);
        // The options menu is filled in after the advert opens, so the test polls for the Remove
        // item before clicking it.
        assertTrue(AppHost.waitFor(() -> menuItemVisible(screen, R.id.remove_action_bar_button), 10000));
        shadowOf(screen).clickMenuItem(R.id.remove_action_bar_button);
        assertTrue(AppHost.waitFor(() -> !app(screen).getGarageService().isAdvertSaved(advertId), 10000));
        // Removal is checked in the service and in the stored table; an empty list means no
        // vehicle row is left.
        assertTrue(app(screen).getDatabaseTableFactory().getVehicleDAO().getVehicles().isEmpty());

        // With zero rows, openGarage also waits for the list to have no child views, because
        // getChildCount() > 0 must equal rows > 0, which is false here.
        openGarage(screen, 0);
        assertTrue(AppHost.visibleTexts(screen).contains("You have no saved cars yet."));
    }

    @Test
    public void aResultsSaveButtonTogglesTheSaveAndTheAdvertsActionBarSavesItToo() {
        Activity screen = AppHost.launch();
        searchAllCars(screen);
        SearchResultViewHolder result = firstResult(screen);
        String advertId = result.getSearchResult().getAdvertId();
        CheckBox save = (CheckBox) result.getSaveButton();
        // Precondition: the advert starts unsaved, so the first click saves it rather than
        // removing it.
        assertFalse(save.isChecked());

        save.performClick();
        assertTrue(AppHost.waitFor(() -> app(screen).getGarageService().isAdvertSaved(advertId), 10000));
        // The button is locked for half a second against double taps.
        assertFalse(save.isEnabled());
        // Advances the main looper's clock by exactly the lock time; the checks that follow fail
        // if the button is re-enabled any later than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(save.isEnabled());
        assertTrue(save.isChecked());

        // A second click on the same checked button toggles the save off.
        save.performClick();
        assertTrue(AppHost.waitFor(() -> !app(screen).getGarageService().isAdvertSaved(advertId), 10000));
        assertTrue(app(screen).getDatabaseTableFactory().getVehicleDAO().getVehicles().isEmpty());

        // The advert's own action bar saves it too.
        open(result);
        assertTrue(AppHost.waitFor(() -> menuItemVisible(screen, R.id.save_fpa_action_bar_button), 10000));
        shadowOf(screen).clickMenuItem(R.id.save_fpa_action_bar_button);
        assertTrue(AppHost.waitFor(() -> app(screen).getGarageService().isAdvertSaved(advertId), 10000));
        // Once the advert is saved, its action bar shows the Remove item, so the test waits for
        // that item to become visible.
        assertTrue(AppHost.waitFor(() -> menuItemVisible(screen, R.id.remove_action_bar_button), 10000));
    }

    /** From the landing screen: the search form, then its Search button with no refinements. */
    static void searchAllCars(Activity screen) {
        screen.findViewById(R.id.searchForCars).performClick();
        // The footer shows digits in "Search N cars" only once the count has loaded; tapping
        // before that would search too early.
        assertTrue(AppHost.waitFor(() -> ((TextView) screen.findViewById(R.id.textSearchBtn)).getText().toString()
                .matches("Search \\d+ cars"), 10000));
        screen.findViewById(R.id.textSearchBtn).performClick();
        // Results arrive asynchronously, so the test polls until a bound result row can be found.
        assertTrue(AppHost.waitFor(() -> firstResult(screen) != null, 10000));
    }

    /** The first advert row shown in the results list (a list row keeps its holder as its tag). */
    static SearchResultViewHolder firstResult(Activity screen) {
        // Starts from the decor view so that every view in the window is searched.
        return firstResult(screen.getWindow().getDecorView());
    }

    private static SearchResultViewHolder firstResult(View view) {
        // A hidden view is skipped together with its whole subtree, so only results that can be
        // seen are returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        Object holder = view.getTag();
        // Inside a RecyclerView the view holder comes from the RecyclerView rather than from the
        // tag.
        if (view.getParent() instanceof RecyclerView) {
            holder = ((RecyclerView) view.getParent()).getChildViewHolder(view);
        }
        // A holder without a search result is passed over, and the search goes on into that view's
        // children.
        if (holder instanceof SearchResultViewHolder && ((SearchResultViewHolder) holder).getSearchResult() != null) {
            return (SearchResultViewHolder) holder;
        }
        // Depth-first in child order, so the first bound holder reached wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchResultViewHolder found = firstResult(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the result's row, in a list or a grid. */
    private static void open(SearchResultViewHolder result) {
        View row = result.itemView;
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            // performItemClick, given the row's position, fires the list's item click listener; a
            // plain click would not.
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            row.performClick();
        }
    }

    private static boolean menuItemVisible(Activity screen, int id) {
        // Idles first so that pending menu updates are applied; a missing menu or item counts as
        // not visible.
        AppHost.idle();
        return shadowOf(screen).getOptionsMenu() != null && shadowOf(screen).getOptionsMenu().findItem(id) != null
                && shadowOf(screen).getOptionsMenu().findItem(id).isVisible();
    }
}
