/*
 * Saves three adverts through the app's event bus and reads them back from VehicleDAO. It places a
 * vehicle that has only an advert id among them and builds a ComparePage from the four. The checks
 * walk the page's single section: its title, the order of its row labels, and for chosen rows the
 * value in each column and whether the row is highlighted. A last call shows that an empty input
 * list gives null.
 */
package ie.telsario.android.service.merlin.garage.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The comparison's rows, built from cars saved through the app: one column per saved car that
 * kept its advert, "-" where a car has no value, and a row highlighted when its values differ.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparePageBuilderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void theKeyFactsHaveOneColumnPerKeptAdvertAndDifferingRowsAreHighlighted() {
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        VehicleDAO dao = app.getDatabaseTableFactory().getVehicleDAO();
        // A dealer's diesel Focus, a private seller's petrol Focus, a dealer's diesel van.
        for (String id : new String[]{"1001", "1018", "3001"}) {
            // Saving runs asynchronously, so each id is awaited in the DAO before the next is
            // requested; a row still missing after 10 seconds fails the test.
            app.getEventBus().activateSystemEvent(SystemEvent.REQUEST_SAVE_ADVERT, EventBus.createEventParam(EventKey.ADVERT_ID, id));
            assertTrue(AppHost.waitFor(() -> dao.getVehicleById(id) != null, 10000));
        }
        // It has no advert details, only the id, so the builder leaves it out: four vehicles give
        // three columns.
        SavedVehicle withoutAdvert = new SavedVehicle();
        withoutAdvert.setAdvertId("1002");
        List<ComparableVehicle> vehicles = new ArrayList<>(Arrays.asList(dao.getVehicleById("1001"), withoutAdvert,
                dao.getVehicleById("1018"), dao.getVehicleById("3001")));

        ComparePage page = new ComparePageBuilder().buildComparePage(vehicles);

        assertEquals(3, page.getAdverts().size());
        assertEquals(1, page.getSections().size());
        ComparePage.CompareSection keyFacts = page.getSections().get(0);
        assertEquals("Key Facts", keyFacts.getTitle());
        List<String> labels = new ArrayList<>();
        for (ComparePage.CompareAttribute attribute : keyFacts.getAttributes()) {
            labels.add(attribute.getLabel());
        }
        assertEquals(Arrays.asList("Dealer", "Mileage", "Registration Year", "Fuel Type", "Transmission", "Engine Size",
                "Doors", "Previous Owners"), labels);
        // A private seller has no dealer, a van no doors.
        assertRow(keyFacts.getAttributes().get(0), true, "Liffey Motors", "-", "Suirside Commercials");
        // Row 2 is Registration Year; the Mileage and Engine Size rows (1 and 5) are not checked.
        assertRow(keyFacts.getAttributes().get(2), true, "2018", "2015", "2019");
        assertRow(keyFacts.getAttributes().get(3), true, "Diesel", "Petrol", "Diesel");
        // All three values are Manual, so the row is not highlighted; any differing value, "-"
        // included, sets the highlight, as the Dealer and Doors rows show.
        assertRow(keyFacts.getAttributes().get(4), false, "Manual", "Manual", "Manual");
        assertRow(keyFacts.getAttributes().get(6), true, "5", "5", "-");
        assertRow(keyFacts.getAttributes().get(7), true, "2", "3", "1");

        // An empty list gives null, not a page with no columns.
        assertNull(new ComparePageBuilder().buildComparePage(Collections.emptyList()));
    }

    private static void assertRow(ComparePage.CompareAttribute attribute, boolean highlighted, String... values) {
        // The row's label is the assertion message, so a failure names the row.
        assertEquals(attribute.getLabel(), Arrays.asList(values), attribute.getValues());
        assertEquals(attribute.getLabel(), highlighted, attribute.isHighlight());
    }
}
