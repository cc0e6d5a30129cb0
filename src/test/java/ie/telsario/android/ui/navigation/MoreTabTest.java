/*
 * Checks that choosing an entry in the more tab's global navigation list loads that entry's page
 * in the main web fragment, and that switching to the sell tab then loads the sell page in the
 * same container. The test launches the main activity against a server started once for the class.
 * It finds the entry's row through positionOf and reads the page address through loadedUrl. Every
 * UI action is followed by AppHost.idle before anything reads its outcome.
 */
package ie.telsario.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.CZWebViewFragment;
import ie.telsario.android.ui.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aMoreItemOpensItsPageOnceInTheWebFragment() {
        MainActivity screen = (MainActivity) AppHost.launch();
        BottomNavigationView tabs = screen.findViewById(R.id.bottomNavigation);
        tabs.setSelectedItemId(R.id.more_tab);
        AppHost.idle();

        ListView items = screen.findViewById(R.id.global_nav_items);
        int position = positionOf(items, NavigationRoute.ASK_TELSARIO);
        // The child index is taken to equal the adapter position, which holds only while the
        // list's first visible row is row 0; otherwise getChildAt returns a different row or null.
        items.performItemClick(items.getChildAt(position), position, 0);
        AppHost.idle();

        assertEquals("https://mobile.motors.example/ask-expert", loadedUrl(screen));
        // The route's own event (LAUNCH_ASK_TELSARIO) starts no second screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The same loadedUrl check now has to see the sell page, so the more page must not have
        // left a different fragment in the container.
        tabs.setSelectedItemId(R.id.sell_tab);
        AppHost.idle();
        assertEquals("https://sell.motors.example/sell-your-car?noheader=true#/edit", loadedUrl(screen));
    }

    /**
     * Scans the adapter items in order and casts each to GlobalNavigationItem, returning the first
     * whose route is the same object as the one asked for; a missing route fails the test with the
     * route as its message.
     */
    private static int positionOf(ListView items, NavigationRoute route) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((GlobalNavigationItem) items.getAdapter().getItem(i)).getNavigationRoute() == route) {
                return i;
            }
        }
        throw new AssertionError(route);
    }

    private static String loadedUrl(MainActivity screen) {
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // The failure message is the shown fragment's toString, or "null", so a wrong screen names
        // itself.
        assertTrue(String.valueOf(shown), shown instanceof CZWebViewFragment);
        WebView webView = shown.getView().findViewById(R.id.webview);
        // Robolectric's shadow records the last address given to the WebView to load.
        return shadowOf(webView).getLastLoadedUrl();
    }
}
