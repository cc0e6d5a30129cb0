/*
 * Drives the vehicle valuation flow in the running app and its helpers: the form refuses empty
 * fields with a dialog, a lookup that fails by error status or by an unreachable server ends in
 * the same error toast, VehicleValuationQuery normalises input and builds the lookup query, and
 * ValuationRepository drops stale valuations. Every check reads the app's own database through
 * dao(), so row counts are compared with a count taken first rather than with zero. Each test uses
 * the server that startServer brings up before the application exists.
 */
package ie.telsario.android.domain.valuation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import ie.telsario.android.host.AppHost;
import ie.telsario.android.http.LiveAutotraderHttpClient;
import ie.telsario.android.persistence.VehicleValuationDAO;
import ie.telsario.android.persistence.database.VehicleValuationRoomDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import merlin.search.android.R;

@RunWith(RobolectricTestRunner.class)
public class ValuationRulesTest {

    /**
     * Must run before Robolectric creates the application, because the app reads the
     * telsario.server setting that AppHost.startServer sets as it starts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void anEmptyFieldOrAnUnknownRegistrationEndsInTheErrorPath() {
        Activity screen = AppHost.launch();
        // Taken before any submission so the later checks can show that a failed lookup added no
        // row.
        int before = dao().getAllValuations().size();
        // Opens the new-valuation form whose two fields and button submit fills in.
        screen.findViewById(R.id.start_valuation).performClick();
        AppHost.idle();

        // An empty field is refused on the form, with nothing sent.
        submit(screen, "", "50000");
        // The registration message comes from a dialog, and dialogMessage dismisses it so the
        // mileage check reads its own dialog as the latest.
        assertEquals("The vehicle registration value could not be recognised, please check and try again", dialogMessage());
        submit(screen, "181-D-10234", "");
        assertEquals("The mileage value could not be recognised, please check and try again", dialogMessage());
        // No toast at all shows neither refusal reached the lookup, whose failure would have shown
        // one.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A well-formed registration the server doesn't know gets its error status: the error
        // toast, and nothing stored.
        submit(screen, "99-X-1", "50000");
        // The lookup answers off the main thread, so waitFor keeps running the main looper every
        // 20 ms, for up to 15 s, until the reply's toast appears.
        assertTrue(AppHost.waitFor(() -> "Sorry, error occurred in car details lookup".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(before, dao().getAllValuations().size());

        // With the server out of reach the request fails, and the same error toast is shown.
        ShadowToast.reset();
        // freePort closes its socket before returning, so nothing listens on that port and the
        // connection is refused.
        LiveAutotraderHttpClient.setServerAddress("http://127.0.0.1:" + AppHost.freePort() + "/");
        try {
            screen.findViewById(R.id.start_valuation).performClick();
            AppHost.idle();
            submit(screen, "181-D-10234", "50000");
            assertTrue(AppHost.waitFor(() -> "Sorry, error occurred in car details lookup".equals(ShadowToast.getTextOfLatestToast()), 15000));
        } finally {
            // Put back in finally so later tests reach the server again even when the wait fails.
            LiveAutotraderHttpClient.setServerAddress(System.getProperty("telsario.server"));
        }
        assertEquals(before, dao().getAllValuations().size());
    }

    @Test
    public void theRegistrationAndTheMileageTypedAreWhatIsAskedFor() {
        // Spaces become dashes and the county letter is upper-cased, "151 d 12345" giving
        // "151-D-12345", while a registration without its year part gives null.
        assertEquals("151-D-12345", VehicleValuationQuery.Companion.validateReg("151 d 12345"));
        assertNull(VehicleValuationQuery.Companion.validateReg("D-12345"));
        assertTrue(VehicleValuationQuery.Companion.validateMileage("85000"));
        // "85000" passes, but "5" is too short, "1,000" has a comma and the seven-digit "1234567"
        // is too long.
        assertFalse(VehicleValuationQuery.Companion.validateMileage("5"));
        assertFalse(VehicleValuationQuery.Companion.validateMileage("1,000"));
        assertFalse(VehicleValuationQuery.Companion.validateMileage("1234567"));
        String query = new VehicleValuationQuery("151 d-12345", "85000").buildQueryString();
        // The query keeps the registration's letters as typed but drops its space and dash, "151
        // d-12345" giving vrm=151d12345, and the trailing & shows more parameters follow.
        assertTrue(query, query.contains("?vrm=151d12345&mileage=85000&"));
        // A null mileage gives no query at all rather than one with a missing value.
        assertNull(new VehicleValuationQuery("151-D-12345", null).buildQueryString());
    }

    @Test
    public void valuationsOlderThanADayAreDropped() {
        // The ages of 25 and 23 hours sit an hour either side of the one-day cutoff, so the minute
        // precision of this pattern can't move either row across it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        long now = System.currentTimeMillis();
        VehicleValuationDAO dao = dao();
        dao.insert(valuation("OLD-1", format.format(new Date(now - TimeUnit.HOURS.toMillis(25)))));
        dao.insert(valuation("NEW-1", format.format(new Date(now - TimeUnit.HOURS.toMillis(23)))));

        // getValuations both filters and deletes: the check on the DAO below shows the old row is
        // gone from the table, not just from the list.
        List<VehicleValuation> kept = new ValuationRepository(dao).getValuations();

        assertTrue(kept.stream().anyMatch(v -> v.getRegistration().equals("NEW-1")));
        assertFalse(kept.stream().anyMatch(v -> v.getRegistration().equals("OLD-1")));
        assertFalse(dao.getAllValuations().stream().anyMatch(v -> v.getRegistration().equals("OLD-1")));
        // Removes the fresh row so it doesn't stay in the app's database.
        kept.stream().filter(v -> v.getRegistration().equals("NEW-1")).forEach(v -> dao.deleteValuation(v.getVehicleValuationId()));
    }

    /**
     * The final idle runs the click's main-looper work, so any validation dialog is already
     * showing when this returns.
     */
    private static void submit(Activity screen, String registration, String mileage) {
        ((EditText) screen.findViewById(R.id.new_valuation_reg_input)).setText(registration);
        ((EditText) screen.findViewById(R.id.new_valuation_mileage_input)).setText(mileage);
        screen.findViewById(R.id.start_new_valuation).performClick();
        AppHost.idle();
    }

    /**
     * Reads the message view of the newest dialog, then dismisses it so the next dialog shown is
     * the newest.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /**
     * The database of the Robolectric application, so the test reads the rows the app itself
     * writes.
     */
    private static VehicleValuationDAO dao() {
        return VehicleValuationRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).valuationDAO();
    }

    /**
     * Only the registration and the date-time string vary; every other column is fixed.
     */
    private static VehicleValuation valuation(String registration, String valuationDateTime) {
        return new VehicleValuation(0, 10000.0, registration, 1, "Ford", "Focus", 1.5, "Diesel", "Hatchback",
                "Manual", "14-03-2018", 50000, valuationDateTime, "{}", false);
    }
}
