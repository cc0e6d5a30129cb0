package ie.telsario.android.ui.garage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import merlin.search.android.R;

/**
 * Test helpers for the garage screens, driven through the app's own views and events.
 */
public final class GarageScreens {

    private GarageScreens() {
    }

    public static TelsarioSearchApplication app(Activity screen) {
        return (TelsarioSearchApplication) screen.getApplication();
    }

    /** Saves the adverts one after another with the request the advert's save buttons fire. */
    public static void save(Activity screen, String... advertIds) {
        TelsarioSearchApplication app = app(screen);
        for (String id : advertIds) {
            app.getEventBus().activateSystemEvent(SystemEvent.REQUEST_SAVE_ADVERT, EventBus.createEventParam(EventKey.ADVERT_ID, id));
            assertTrue(AppHost.waitFor(() -> app.getGarageService().isAdvertSaved(id), 10000));
        }
    }

    /** Opens the garage tab and waits for its list to hold the given number of rows. */
    public static ListView openGarage(Activity screen, int rows) {
        ((BottomNavigationView) screen.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.garage_tab);
        assertTrue(AppHost.waitFor(() -> garageList(screen) != null && garageList(screen).getCount() == rows
                && garageList(screen).getChildCount() > 0 == rows > 0, 10000));
        return garageList(screen);
    }

    public static ListView garageList(Activity screen) {
        return screen.findViewById(android.R.id.list);
    }

    /** The advert ids of the list's rows, in the order shown. */
    public static List<String> advertIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((ComparableVehicle) list.getItemAtPosition(i)).getAdvertId());
        }
        return ids;
    }

    /** Selects the rows with "Select to remove", deletes them and confirms, as the user does. */
    public static void removeRows(Activity screen, ListView list, int... positions) {
        shadowOf(screen).clickMenuItem(R.id.remove_items);
        AppHost.idle();
        for (int position : positions) {
            list.performItemClick(list.getChildAt(position), position, 0);
        }
        AppHost.idle();
        screen.findViewById(R.id.menu_remove).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
