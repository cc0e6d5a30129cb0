/*
 * Sends a seller e-mail from an advert while the network is off and checks that the app holds it
 * until connectivity returns. The test cuts the network both ways setNetwork() controls and
 * submits the form. It expects an ATConnectionReceiver to be registered and no lead at the server.
 * It then restores the network, broadcasts the connectivity change, and expects exactly one new
 * lead, the receiver gone and the form closing. The server is started once for the class and kept
 * so its leads can be counted and its address restored.
 */
package ie.telsario.android.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.http.LiveAutotraderHttpClient;
import ie.telsario.android.ui.activity.EmailSellerActivity;
import ie.telsario.android.util.launch.DeepLinkTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import merlin.search.android.R;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
// The advert's gallery decodes a resource that is no bitmap: null on a device, as in DeepLinkTest.
public class OfflineTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void online() {
        // Runs after every test, even a failed one, so the app is left with a connected network
        // and the server's real address.
        setNetwork(true);
    }

    @Test
    public void anEmailSentOfflineIsSentAgainWhenTheNetworkReturns() throws Exception {
        // The advert is reached through a web link for advert 1001, as from a browser.
        Activity advert = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.listings.example/classified/advert/1001")));
        assertTrue(AppHost.waitFor(() -> advert.findViewById(R.id.contactSellerButton) != null
                && advert.findViewById(R.id.contactSellerButton).isShown(), 15000));
        advert.findViewById(R.id.contactSellerButton).performClick();
        AppHost.idle();
        Activity form = AppHost.follow(advert);
        assertTrue(form instanceof EmailSellerActivity);
        ((EditText) form.findViewById(R.id.first_name)).setText("Aoife");
        ((EditText) form.findViewById(R.id.surname)).setText("Byrne");
        ((EditText) form.findViewById(R.id.email)).setText("aoife@mail.example");
        ((EditText) form.findViewById(R.id.telephone)).setText("0871234567");
        ((EditText) form.findViewById(R.id.message)).setText("Is it still for sale?");
        ((CheckBox) form.findViewById(R.id.checkbox_gdpr)).setChecked(true);
        // Counted before sending, since earlier leads may already be on the server.
        int leads = server.getLeads().size();

        setNetwork(false);
        form.findViewById(R.id.submitButton).performClick();
        // waiting() turns true once the app has registered its connection receiver instead of
        // sending.
        assertTrue(AppHost.waitFor(OfflineTest::waiting, 10000));
        // Nothing arrived while offline.
        assertEquals(leads, server.getLeads().size());

        setNetwork(true);
        // With the network back, the system's connectivity broadcast is sent by hand; the held
        // e-mail is expected to go after it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(AppHost.waitFor(() -> server.getLeads().size() == leads + 1, 10000));
        // Once the e-mail has gone, the receiver is no longer registered.
        assertFalse(waiting());
        // The form hears that the e-mail went and closes.
        assertTrue(AppHost.waitFor(form::isFinishing, 10000));
    }

    /** The connection as the app sees it (the active network) and as its requests meet it (the server reached or not). */
    private static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // While offline, requests go to a local port from AppHost.freePort(), so they do not reach
        // the server that records leads.
        LiveAutotraderHttpClient.setServerAddress(connected ? server.getBaseUrl() : "http://127.0.0.1:" + AppHost.freePort() + "/");
    }

    private static boolean waiting() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof ATConnectionReceiver);
    }
}
