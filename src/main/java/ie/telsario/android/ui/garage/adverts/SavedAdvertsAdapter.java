/*
 * Shows the saved adverts of one channel as a list, building each row through SavedAdvertRowBinder
 * and opening the full advert when a row is tapped. setSavedAdverts keeps only the given channel's
 * vehicles and then hands off to sortAdverts, which sorts in place and refreshes the list. The
 * selections, inSelectionMode and eventBus come from AbstractSelectionAdapter. Selections are read
 * as positions into the current list, so re-sorting or replacing the list changes which vehicles
 * they point to.
 */
package ie.telsario.android.ui.garage.adverts;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.ComparableVehicleComparator;
import ie.telsario.android.domain.garage.GarageVehicleSortOption;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.garage.AbstractSelectionAdapter;
import ie.telsario.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class SavedAdvertsAdapter extends AbstractSelectionAdapter implements AdapterView.OnItemClickListener {
    private final LayoutInflater inflater;
    private final AppPreferences preferences;
    private Resources resources;
    private SavedAdvertRowBinder binder;
    private VehicleDAO vehicleDAO;
    private AutotraderHttpClient httpClient;
    private ATCacheManager bitmapCache;
    private TelsarioSearchApplication application;
    /**
     * Image size in pixels, read once from resources and passed to the binder for every row.
     */
    private int width;
    private int height;
    private List<ComparableVehicle> vehicles;
    /**
     * Sent unchanged with every full-advert launch under the HIDE_MORE_STOCK key.
     */
    private boolean hideMoreStock;

    public SavedAdvertsAdapter(TelsarioSearchApplication application, boolean hideMoreStock) {
        super(application.getEventBus());
        this.vehicles = new ArrayList<ComparableVehicle>();
        this.hideMoreStock = hideMoreStock;
        this.application = application;
        this.inflater = LayoutInflater.from(application);
        this.preferences = application.getApplicationPreferences();
        this.resources = application.getResources();
        this.binder = new SavedAdvertRowBinder();
        this.vehicleDAO = application.getDatabaseTableFactory().getVehicleDAO();
        this.httpClient = application.getHttpClient();
        this.bitmapCache = application.getCache();
        this.width = resources.getDimensionPixelSize(R.dimen.saved_vehicle_image_width);
        this.height = resources.getDimensionPixelSize(R.dimen.saved_vehicle_image_height);
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id given to onItemClick carries nothing and the position
        // is used instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated when there is no recycled view or it has no tag, because the tag
        // is cast to SavedAdvertViewHolder below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = binder.inflate(inflater, parent);
        }

        // The highlight is decided by position, not by vehicle.
        boolean isSelected = selections.contains(position);
        binder.bind((SavedAdvertViewHolder) convertView.getTag(), vehicles.get(position), httpClient, bitmapCache, resources, vehicleDAO, width, height, inSelectionMode, isSelected);
        return convertView;
    }

    /**
     * Builds a fresh list instead of editing the old one and drops vehicles of every other
     * channel. For example, a mixed list passed with CARS keeps only the cars. A null sortOption
     * falls back to recently added in sortAdverts.
     */
    public void setSavedAdverts(Channel channel, List<? extends ComparableVehicle> vehicles, GarageVehicleSortOption sortOption) {
        List<ComparableVehicle> vehiclesForTab = new ArrayList<ComparableVehicle>();
        for (ComparableVehicle vehicle : vehicles) {
            if (vehicle.getChannel() == channel) {
                vehiclesForTab.add(vehicle);
            }
        }
        this.vehicles = vehiclesForTab;
        sortAdverts(sortOption);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network connection only NO_CONNECTION is raised and no advert is opened.
        if (NetworkUtils.isNetworkAvailable(application.getNetworkConnectionType())) {
            Object item = getItem(position);
            if (item != null) {
                SavedVehicle vehicle = (SavedVehicle) item;

                Map<EventKey, Object> entries = new HashMap<EventKey, Object>();

                entries.put(EventKey.ADVERT_ID, vehicle.getAdvertId());
                // The numeric id key is left out entirely when there is no value, rather than
                // stored as null.
                if (vehicle.getAdvertNumericId() != null) {
                    entries.put(EventKey.NUMERIC_ADVERT_ID, vehicle.getAdvertNumericId());
                }
                entries.put(EventKey.LOCATION, preferences.getUsersLocation());
                entries.put(EventKey.FROM_SAVE_ADVERT, true);
                entries.put(EventKey.HIDE_MORE_STOCK, hideMoreStock);

                eventBus.activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_AD, entries);
            }
        } else {
            eventBus.activateSystemEvent(SystemEvent.NO_CONNECTION);
        }
    }

    public void sortAdverts(GarageVehicleSortOption sortOption) {
        // Null means recently added, so callers may pass no option.
        if (sortOption == null) {
            sortOption = GarageVehicleSortOption.RECENTLY_ADDED;
        }
        ComparableVehicleComparator comparator = new ComparableVehicleComparator(sortOption);
        Collections.sort(vehicles, comparator);
        notifyDataSetChanged();
    }

    /**
     * Update the list to remove the selected adverts and also refresh the view.
     */
    public void updateListAfterDelete() {
        // Vehicles are collected first and removed together, because removing by index one at a
        // time would shift later positions. Positions outside the list are skipped. removeAll
        // drops every element equal to a collected one. Selections are not cleared here.
        List<ComparableVehicle> listItemsValue = new ArrayList<ComparableVehicle>(selections.size());
        for (Integer selection : selections) {
            if (selection >= 0 && selection < vehicles.size()) {
                listItemsValue.add(vehicles.get(selection));
            }
        }
        vehicles.removeAll(listItemsValue);
        notifyDataSetChanged();
    }

    /**
     * Clear the saved vehicle list in memory.
     */
    public void clearVehicles() {
        vehicles.clear();
        notifyDataSetChanged();
    }

    /**
     * This method gets the selected vehicle Ids.
     *
     * @return List<String> The selected vehicle IDs
     */
    public List<String> getSelectedIds() {
        List<String> selectedIds = new ArrayList<String>();
        if (vehicles != null) {
            for (Integer selection : selections) {
                // Skips positions left over from a longer list, so a stale selection yields no id
                // instead of an exception.
                if (selection >= 0 && selection < vehicles.size()) {
                    selectedIds.add(vehicles.get(selection).getAdvertId());
                }
            }
        }
        return selectedIds;
    }

    public boolean unSelectItem(ComparableVehicle vehicle) {
        boolean selected;
        // Looks the vehicle up with equals. When it is absent, nothing is changed and false is
        // returned.
        int position = vehicles.indexOf(vehicle);
        selected = position != -1;
        if (selected) {
            selectItem(position);
        }
        return selected;
    }

    /**
     * Get all the saved vehicles held in memory.
     *
     * @return List<ComparableVehicle>
     */
    public List<ComparableVehicle> getVehicles() {
        // Returns the live list, not a copy. Changes made through it reach the adapter without
        // notifyDataSetChanged.
        return vehicles;
    }
}
