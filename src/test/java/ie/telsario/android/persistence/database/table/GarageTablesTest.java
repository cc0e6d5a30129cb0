/*
 * Saves, reads, updates and deletes garage rows through VehicleDAO and SavedSearchDAO, both taken
 * from the application's table factory, and checks each call's return code and the cloud queues it
 * fills. Each save takes a flag that marks the row as pulled from the cloud; that flag decides
 * whether a later delete leaves the row in the cloud-delete queue and whether a repeated pull may
 * bring a deleted row back. For vehicles, only a save with a new version overwrites a stored row.
 * The count and list checks hold only if the tables start each test without rows.
 */
package ie.telsario.android.persistence.database.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.persistence.VehicleDAO;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The garage's tables in the app's own database: what a saved vehicle and a saved search keep,
 * and how a save and a delete treat rows that a cloud sync knows about.
 */
@RunWith(RobolectricTestRunner.class)
public class GarageTablesTest {

    /**
     * The table factory is on the app's own Application subclass, hence the cast.
     */
    private static TelsarioSearchApplication app() {
        return (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * A vehicle with every field set, so a read-back can check each column; only the advert id and
     * the version vary.
     */
    private static SavedVehicle vehicle(String advertId, long version) {
        SavedVehicle vehicle = new SavedVehicle();
        vehicle.setAdvertId(advertId);
        vehicle.setChannel("cars");
        vehicle.setTitle("2018 Ford Focus 1.5 TDCi Zetec");
        vehicle.setMake("Ford");
        vehicle.setModel("Focus");
        vehicle.setBodyType("Hatchback");
        vehicle.setPrice("€13,950");
        vehicle.setVehiclePriceExtra("or €250 a month");
        vehicle.setDealerId("D01");
        vehicle.setFpaJson("{\"advertId\":\"" + advertId + "\"}");
        vehicle.setImageUrl("https://images.motors.example/images/blue-circle.png");
        vehicle.setImage(new byte[]{1, 2, 3});
        vehicle.setVersion(version);
        vehicle.setDateAdded(new Date(1_700_000_000_000L));
        return vehicle;
    }

    @Test
    public void aSavedVehicleComesBackWithItsFieldsAndOnlyANewVersionOverwritesIt() {
        VehicleDAO dao = app().getDatabaseTableFactory().getVehicleDAO();

        // A save returns a positive value when the row is written and -1 when it is refused, as
        // the same-version save below shows.
        assertTrue(dao.save(vehicle("1001", 1), false) > 0);
        SavedVehicle stored = dao.getVehicleById("1001");
        assertEquals(Channel.CARS, stored.getChannel());
        assertEquals("2018 Ford Focus 1.5 TDCi Zetec", stored.getTitle());
        assertEquals("Ford", stored.getMake());
        assertEquals("Focus", stored.getModel());
        assertEquals("Hatchback", stored.getBodyType());
        assertEquals("€13,950", stored.getPrice());
        assertEquals("or €250 a month", stored.getVehiclePriceExtra());
        assertEquals("D01", stored.getDealerId());
        assertEquals("{\"advertId\":\"1001\"}", stored.getFpaJson());
        assertEquals("https://images.motors.example/images/blue-circle.png", stored.getImageUrl());
        assertEquals(new Date(1_700_000_000_000L), stored.getDateAdded());
        // Never checked yet: the date added counts as the last expiry check.
        assertEquals(new Date(1_700_000_000_000L), stored.getExpiryStatusChecked());
        assertFalse(stored.isExpired());
        // The image is kept apart from the row and read on its own.
        assertNull(stored.getImage());
        // getImageData reads the bytes saved with setImage, separately from getVehicleById.
        assertArrayEquals(new byte[]{1, 2, 3}, dao.getImageData("1001"));

        // Same version 1 with a changed price: refused with -1, and the stored price is still the
        // first one.
        SavedVehicle sameVersion = vehicle("1001", 1);
        sameVersion.setPrice("€9,999");
        assertEquals(-1, dao.save(sameVersion, false));
        assertEquals("€13,950", dao.getVehicleById("1001").getPrice());

        // Version 2 is above the stored 1, so this save overwrites the price and both expiry
        // fields.
        SavedVehicle newVersion = vehicle("1001", 2);
        newVersion.setPrice("€12,950");
        newVersion.setExpired(true);
        newVersion.setExpiryStatusChecked(new Date(1_700_000_600_000L));
        dao.save(newVersion, false);
        SavedVehicle updated = dao.getVehicleById("1001");
        assertEquals("€12,950", updated.getPrice());
        assertTrue(updated.isExpired());
        assertEquals(new Date(1_700_000_600_000L), updated.getExpiryStatusChecked());
        // Still one row, so the new version replaced the old one in place.
        assertEquals(1, dao.getVehicles().size());
    }

    @Test
    public void deletingKeepsOnlySyncedVehiclesForTheCloudAndASyncPullDoesNotBringThemBack() {
        VehicleDAO dao = app().getDatabaseTableFactory().getVehicleDAO();
        dao.save(vehicle("1001", 1), true);  // pulled from the cloud: synced
        dao.save(vehicle("1002", 1), false); // saved here: still to be pushed
        dao.save(vehicle("1003", 1), false);

        // 1001 came from the cloud and 1002 was saved here, so the same delete treats them
        // differently.
        dao.updateAsDeleted(Arrays.asList("1001", "1002"));

        // Both deleted vehicles leave the visible list and a lookup by id, whatever their flag.
        assertEquals(Collections.singletonList("1003"), ids(dao.getVehicles()));
        assertNull(dao.getVehicleById("1001"));
        // Only the synced 1001 waits for a cloud delete; 1002 never reached the cloud and leaves
        // no entry.
        assertEquals(Collections.singletonList("1001"), ids(dao.getVehiclesThatNeedDeletingFromCloud()));
        // Deleting it again still leaves it for the cloud delete.
        dao.updateAsDeleted(Collections.singletonList("1001"));
        assertEquals(Collections.singletonList("1001"), ids(dao.getVehiclesThatNeedDeletingFromCloud()));
        // 1003 is still waiting to be pushed and the deleted 1002 no longer is.
        assertEquals(Collections.singletonList("1003"), ids(dao.getVehiclesThatNeedPushingToCloud()));
        // A cloud pull of the deleted 1001 is refused with -1, so a sync can't undo a delete that
        // is still waiting for the cloud.
        assertEquals(-1, dao.save(vehicle("1001", 1), true));
        assertNull(dao.getVehicleById("1001"));
        // Saving it here again revives it.
        dao.save(vehicle("1001", 1), false);
        assertEquals("Focus", dao.getVehicleById("1001").getModel());
    }

    /**
     * Keeps the list's order, so comparing with a one-element list checks the exact contents.
     */
    private static List<String> ids(List<SavedVehicle> vehicles) {
        String[] ids = new String[vehicles.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = vehicles.get(i).getAdvertId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void aSavedSearchComesBackWithItsCriteriaUnderItsChannelAndItsAlertFlagChanges() {
        SavedSearchDAO dao = app().getDatabaseTableFactory().getSavedSearchDAO();
        // Raw values as a user might give them: "Ford", "diesel" and "5".
        SearchCriteria criteria = new SearchCriteria(new SearchLocation());
        criteria.setChannel(Channel.CARS);
        criteria.addRefinement(SearchRefinement.MAKE, new SimpleSearchParameter("Ford"));
        criteria.addRefinement(SearchRefinement.FUEL_TYPE, new SimpleSearchParameter("diesel"));
        criteria.addRefinement(SearchRefinement.NUM_DOORS, new SimpleSearchParameter("5"));

        // isUnique is true while no stored search has this name.
        assertTrue(dao.isUnique("Diesel Fords"));
        // Saved here, so there is no cloud id yet; the channel is given as its string name.
        assertTrue(dao.save(new SavedSearch(null, "Diesel Fords", "cars", true, criteria), false) > 0);
        assertTrue(dao.save(new SavedSearch(null, "Any bike", "bikes", false, new SearchCriteria()), false) > 0);

        assertFalse(dao.isUnique("Diesel Fords"));
        List<SavedSearch> cars = dao.getSavedSearches(Channel.CARS);
        assertEquals(1, cars.size());
        SavedSearch stored = cars.get(0);
        assertEquals("Diesel Fords", stored.getName());
        assertEquals(Channel.CARS, stored.getChannel());
        assertTrue(stored.isAlert());
        SearchCriteria read = stored.getSearchCriteria();
        // The values come back in display form, "FORD", "Diesel" and "5 Doors", not as given, so
        // the checks must use those forms.
        assertEquals("FORD", read.getSearchParameter(SearchRefinement.MAKE).getValue());
        assertEquals("Diesel", read.getSearchParameter(SearchRefinement.FUEL_TYPE).getValue());
        assertEquals("5 Doors", read.getSearchParameter(SearchRefinement.NUM_DOORS).getValue());
        // Channel.ALL returns the searches of every channel, here the cars one and the bikes one.
        assertEquals(2, dao.getSavedSearches(Channel.ALL).size());

        stored.setAlert(false);
        dao.updateAlerts(stored);
        assertFalse(dao.getSavedSearches(Channel.CARS).get(0).isAlert());

        // Deleted by the database id, after which the name counts as unique again and the search
        // is gone from its channel.
        dao.updateAsDeleted(Collections.singletonList(stored.getDbId()));
        assertTrue(dao.getSavedSearches(Channel.CARS).isEmpty());
        assertTrue(dao.isUnique("Diesel Fords"));
    }

    @Test
    public void anAlertChangeKeepsASearchThatIsStillToBePushedAndADeleteReachesTheCloud() {
        SavedSearchDAO dao = app().getDatabaseTableFactory().getSavedSearchDAO();
        // One search saved here with no cloud id, and one pulled from the cloud as "C1".
        dao.save(new SavedSearch(null, "Saved here", "cars", false, new SearchCriteria()), false);
        dao.save(new SavedSearch("C1", "From the cloud", "cars", false, new SearchCriteria()), true);
        // Turns the alert on for both searches through the same call.
        for (SavedSearch search : dao.getSavedSearches(Channel.CARS)) {
            search.setAlert(true);
            dao.updateAlerts(search);
        }

        // The alert change leaves the local search in the push queue rather than moving it to the
        // update queue.
        assertEquals("Saved here", dao.getSavedSearchesThatNeedPushingToCloud().get(0).getName());
        // Only the search pulled from the cloud needs its change sent as an update.
        List<SavedSearch> changed = dao.getSavedSearchesThatNeedUpdatingOnTheCloud();
        assertEquals(1, changed.size());
        assertEquals("From the cloud", changed.get(0).getName());

        // The changed search is on the cloud: a delete, made twice, leaves it for the cloud delete.
        List<Integer> dbIds = Collections.singletonList(changed.get(0).getDbId());
        dao.updateAsDeleted(dbIds);
        // A second delete of the same id leaves the cloud-delete entry in place.
        dao.updateAsDeleted(dbIds);
        assertEquals("C1", dao.getSavedSearchesThatNeedDeletingFromCloud().get(0).getCloudId());
    }
}
