/*
 * Launches the app with the VIEW intents a browser sends for listing links. It checks that an
 * advert link opens the advert's full page and that a search link opens the main screen with its
 * search set.
 */
package ie.telsario.android.util.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.activity.FullPageAdvertActivity;
import ie.telsario.android.ui.activity.MainActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void anAdvertLinkOpensTheAdvert() {
        Activity screen = AppHost.launch(view("http://www.listings.example/classified/advert/1001/cars/ford/focus"));

        // The advert id comes from the link's path, and the intent is marked as coming from a deep
        // link.
        assertTrue(screen instanceof FullPageAdvertActivity);
        assertEquals("1001", screen.getIntent().getStringExtra("AdvertId"));
        assertTrue(screen.getIntent().getBooleanExtra("keyFromDeepLink", false));
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Ford Focus"), 15000));
    }

    @Test
    public void aSearchLinkOpensTheAppWithItsSearchOnTheSearchTab() {
        Activity screen = AppHost.launch(view("http://listings.example/used-cars/ford/focus"));

        assertTrue(screen instanceof MainActivity);
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.search_tab);
        assertTrue(AppHost.waitFor(() -> {
            List<String> texts = AppHost.visibleTexts(screen);
            return texts.contains("FORD") && texts.contains("FOCUS");
        }, 15000));
    }

    private static Intent view(String url) {
        // The BROWSABLE category makes the intent look like one a browser sends for a tapped link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }
}
