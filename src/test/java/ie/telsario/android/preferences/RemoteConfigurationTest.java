/*
 * Checks how the remote configuration's minimum builds lead to an update prompt: launched against
 * a server that asks for build 7000, the search tab shows the forced prompt with no button to put
 * it off, and, with hand-built configuration JSON, which minimum and current builds give no
 * prompt, an optional one or a forced one. The prompt's kind is read from the
 * LAUNCH_APP_UPDATE_DIALOG event's SOFT_UPDATE_ALLOWED value, true for optional and false for
 * forced. The tests share one server, and its minimum build is set back after each test.
 */
package ie.telsario.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.merlin.parser.json.ConfigurationJsonParser;
import ie.telsario.android.ui.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import merlin.search.android.R;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigurationTest {

    /**
     * Kept so a test can change the minimum build that the server serves.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void restoreConfiguration() {
        // Puts back 6300 so a raised minimum doesn't reach the next test.
        server.setMinimumBuild(6300);
    }

    @Test
    public void aMinimumBuildAboveTheAppsForcesTheUpdatePromptOnTheSearchForm() {
        // Set before launch so the configuration the app fetches as it starts carries this
        // minimum.
        server.setMinimumBuild(7000);
        MainActivity screen = (MainActivity) AppHost.launch();
        AppPreferences preferences = ((TelsarioSearchApplication) screen.getApplication()).getApplicationPreferences();
        // The fetch is done once the preferences stop asking for a remote configuration check.
        assertTrue(AppHost.waitFor(() -> !preferences.shouldCheckRemoteConfiguration(), 15000));

        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.search_tab);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_message_forced),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // A forced update can't be put off.
        assertEquals(View.GONE, prompt.findViewById(android.R.id.button2).getVisibility());
    }

    @Test
    public void theBuildsDecideBetweenNoPromptAnOptionalOneAndAForcedOne() throws Exception {
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        AppPreferences preferences = app.getApplicationPreferences();
        List<Object> prompts = new ArrayList<>();
        // Records one value per update-dialog event, so the list shows both how many prompts were
        // raised and of which kind.
        app.getEventBus().registerEventListener(new SelfRegisteringSystemEventListener() {
            @Override
            public Collection<SystemEvent> getEventsToListenFor() {
                return Collections.singletonList(SystemEvent.LAUNCH_APP_UPDATE_DIALOG);
            }

            @Override
            public void onEvent(SystemEvent event, Map<EventKey, Object> parameters) {
                prompts.add(EventBus.getParameter(EventKey.SOFT_UPDATE_ALLOWED, parameters));
            }
        });

        // Minimum 6411 with current 6412 raises no prompt.
        check(preferences, "[{\"osVersion\":0,\"minimumBuild\":6411}]", 6411);
        assertEquals(List.of(), prompts);
        // Minimum 6300 with current 6412 raises an optional prompt, recorded as true.
        check(preferences, "[{\"osVersion\":0,\"minimumBuild\":6300}]", 6412);
        assertEquals(List.of(true), prompts);
        // Later puts an optional update off, not a forced one.
        preferences.updateLaterClicked();
        // After Later, the same optional case raises nothing new.
        check(preferences, "[{\"osVersion\":0,\"minimumBuild\":6300}]", 6412);
        assertEquals(List.of(true), prompts);
        // Minimum 6412 with current 6411 raises a forced prompt, recorded as false, even after
        // Later.
        check(preferences, "[{\"osVersion\":0,\"minimumBuild\":6412}]", 6411);
        assertEquals(List.of(true, false), prompts);
        // The entry for the device's Android version wins over the global one.
        check(preferences, "[{\"osVersion\":" + Build.VERSION.SDK_INT + ",\"minimumBuild\":6300},{\"osVersion\":0,\"minimumBuild\":7000}]", 6411);
        // The device-version entry's 6300 is used instead of the global 7000, so no prompt is
        // added.
        assertEquals(List.of(true, false), prompts);
    }

    private static void check(AppPreferences preferences, String minimumBuilds, int currentBuild) throws Exception {
        // Wraps the minimum-build list and one global current build into an AndroidData object;
        // the bannerService value is fixed and the same in every check.
        String json = "{\"AndroidData\":{\"bannerService\":\"kEnvironmentOAS\",\"minimumBuilds\":" + minimumBuilds
                + ",\"currentBuilds\":[{\"osVersion\":0,\"minimumBuild\":" + currentBuild + "}]}}";
        // Parses the JSON as the app's own parser does and stores the result, so checkMinimumBuild
        // below judges this configuration.
        preferences.updateRemoteConfigurationData(new ConfigurationJsonParser()
                .parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null));
        preferences.checkMinimumBuild();
    }
}
