/*
 * Drives the seller e-mail form opened from advert 1001 and checks what reaches the server.
 * openEmailForm() opens the advert through FullPageAdvertTest.openAdvert(), taps the contact
 * button and follows it to the form, and fill() sets every field with a given address. One test
 * submits a valid form and reads the lead's path and fields. The other submits two bad addresses
 * and reads the error dialog each time through dialogTexts() and collect().
 */
package ie.telsario.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.ui.fpa.FullPageAdvertTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import merlin.search.android.R;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailSellerActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @Test
    public void theEmailFromAnAdvertReachesTheServerAsALeadForItsDealer() {
        Activity form = openEmailForm();
        // Leads are compared by count because the server keeps leads from earlier tests.
        int leadsBefore = server.getLeads().size();
        fill(form, "ann@example.com");
        form.findViewById(R.id.submitButton).performClick();

        assertTrue(AppHost.waitFor(() -> server.getLeads().size() > leadsBefore, 10000));
        // The newest lead is the one just sent.
        StubServer.Lead lead = server.getLeads().get(server.getLeads().size() - 1);
        Map<String, String> fields = lead.fields();
        assertEquals("/lead-manager/emailLeadManagerDealer", lead.path());
        assertEquals("ann@example.com", fields.get("per_email"));
        assertEquals("Is it still for sale?", fields.get("lead_comment"));
        assertEquals("0871234567", fields.get("per_workphone"));
        // carID is the advert's id and businessID is its dealer's.
        assertEquals("1001", fields.get("carID"));
        assertEquals("501", fields.get("businessID"));
        // On success the form finishes itself and a toast confirms.
        assertTrue(AppHost.waitFor(form::isFinishing, 10000));
        assertEquals("Email sent successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyOrMalformedAddressIsRefusedWithoutSending() {
        Activity form = openEmailForm();
        int leadsBefore = server.getLeads().size();

        fill(form, "");
        form.findViewById(R.id.submitButton).performClick();
        AppHost.idle();
        // An empty address fails the required-field check.
        assertTrue(dialogTexts().contains("Email is a required field."));

        // A domain with no dot is refused as malformed.
        fill(form, "ann@example");
        form.findViewById(R.id.submitButton).performClick();
        AppHost.idle();
        assertTrue(dialogTexts().contains("Email must be a valid e-mail address."));

        // The condition is never true, so this just waits 500 ms, letting any late send show up in
        // the count below.
        AppHost.waitFor(() -> false, 500);
        assertEquals(leadsBefore, server.getLeads().size());
        assertFalse(form.isFinishing());
    }

    private static Activity openEmailForm() {
        Activity screen = FullPageAdvertTest.openAdvert("1001");
        screen.findViewById(R.id.contactSellerButton).performClick();
        Activity form = AppHost.follow(screen);
        assertTrue(form instanceof EmailSellerActivity);
        // The form shows the advert's title, so it was opened for advert 1001.
        assertEquals("2018 Ford Focus 1.5 TDCi Zetec", ((TextView) form.findViewById(R.id.advert_title)).getText().toString());
        return form;
    }

    private static void fill(Activity form, String email) {
        ((TextView) form.findViewById(R.id.first_name)).setText("Ann");
        ((TextView) form.findViewById(R.id.surname)).setText("Byrne");
        ((TextView) form.findViewById(R.id.telephone)).setText("0871234567");
        ((TextView) form.findViewById(R.id.email)).setText(email);
        ((TextView) form.findViewById(R.id.message)).setText("Is it still for sale?");
        ((CheckBox) form.findViewById(R.id.checkbox_gdpr)).setChecked(true);
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // Only a dialog still showing counts; if the latest one was dismissed, the list is empty.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons are TextViews too, so their labels are collected as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Walks depth-first over the whole view tree below the window's decor view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
