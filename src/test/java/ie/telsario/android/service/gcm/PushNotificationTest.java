/*
 * Feeds push messages to the app the way the GCM system does and checks what the notification
 * manager then holds. Each test builds RECEIVE intents with push() and hands them one at a time to
 * deliver(). deliver() broadcasts the message, runs the GcmIntentService the receiver asked for
 * and waits until it stops itself, so each notification is posted before the test counts them. A
 * saved-search push is matched against searches already in the app's database, so saveSearch()
 * must run before the push that names one.
 */
package ie.telsario.android.service.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.activity.MainActivity;
import ie.telsario.android.ui.garage.searches.SavedCarSearchesFragment;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The broadcast action GCM messages arrive with; push() pairs it with the app's package name
     * as category.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void aSavedSearchPushPostsANotificationThatOpensTheSavedSearches() {
        // Stored first because the push below names ss-42 and the service looks that id up
        // locally.
        saveSearch("ss-42", "Fords");

        deliver(push("/savedsearch/ss-42", "3 new cars match Fords"));
        assertEquals(1, shadowOf(notifications).size());

        // The notification's PendingIntent is unwrapped to the Intent it holds and launched as a
        // tap would launch it, so the screen it opens can be checked.
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity screen = (MainActivity) AppHost.launch(opens);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof SavedCarSearchesFragment);
        assertTrue(AppHost.waitFor(() -> AppHost.visibleTexts(screen).contains("Fords"), 10000));
        // The matched cloud ids reach MainActivity as a String[] extra named foundSavedSearches.
        assertArrayEquals(new String[]{"ss-42"}, (String[]) screen.getIntent().getSerializableExtra("foundSavedSearches"));
    }

    @Test
    public void urlAndMessagePushesPostTheirNotifications() {
        deliver(push("/url/https://www.motors.example/offers", "Offers this week"));
        deliver(push("/message/7", "Welcome back"));
        assertEquals(2, shadowOf(notifications).size());

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Takes the first notification that carries a content intent and expects it to be the one
        // that opens the browser.
        Notification url = posted.stream().filter(n -> n.contentIntent != null).findFirst().get();
        Intent opens = shadowOf(url.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://www.motors.example/offers", opens.getDataString());
        assertTrue(posted.stream().anyMatch(n -> "Welcome back".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
    }

    @Test
    public void pushesThatPointNowhereShowNothing() {
        saveSearch("ss-42", "Fords");

        // Each of the five messages below must post nothing: ids that, as written, match no stored
        // search, a blank message, a link that is no URL, an unknown action, and a
        // deleted_messages message type.
        deliver(push("/savedsearch/ss-7, ss-42", "no saved search has these ids"));
        deliver(push("/savedsearch/ss-42", " "));
        deliver(push("/url/not a url", "bad link"));
        deliver(push("/other/1", "unknown action"));
        deliver(push("/message/8", "deleted on the server").putExtra("message_type", "deleted_messages"));

        assertEquals(0, shadowOf(notifications).size());
    }

    private void saveSearch(String cloudId, String name) {
        app.getDatabaseTableFactory().getSavedSearchDAO()
                .save(new SavedSearch(cloudId, name, "cars", true, new SearchCriteria(new SearchLocation())), true);
    }

    private Intent push(String action, String message) {
        return new Intent(RECEIVE).addCategory(app.getPackageName()).putExtra("action", action).putExtra("message", message);
    }

    /**
     * Delivers a push message as the system does: the GCM broadcast to the app, then the service
     * the receiver starts, which handles it on its worker thread and stops itself when done.
     */
    private static void deliver(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        // The services the app started before, as the system would.
        AppHost.startServices();
        app.sendBroadcast(message);
        AppHost.idle();
        // Robolectric records the service start instead of running it, so the service is built by
        // hand from the recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), start.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, start).create().startCommand(0, 1).get();
        // Waiting for stopSelf means the worker thread has finished, so the caller can count
        // notifications straight away.
        assertTrue(AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
    }
}
