/*
 * Starts the app as the launcher does and checks that it settles on MainActivity. The screen must
 * have a five-item bottom navigation bar, the landing fragment added under its class name as tag,
 * and the search-for-cars entry visible.
 */
package ie.telsario.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.landing.LandingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void theLauncherEndsOnMainActivityWithTheBottomNavigationAndTheLandingScreen() {
        // With no intent, launch() starts the app's launcher entry.
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof MainActivity);
        BottomNavigationView navigation = screen.findViewById(R.id.bottomNavigation);
        assertEquals(5, navigation.getMenu().size());
        // Looked up by tag, which is the fragment's class name, rather than by container id.
        assertNotNull(((MainActivity) screen).getSupportFragmentManager().findFragmentByTag(LandingFragment.class.getName()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchForCars).getVisibility());
    }
}
