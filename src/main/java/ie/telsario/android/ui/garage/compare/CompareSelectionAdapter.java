/*
 * Backs a fixed set of comparison slots that shows the vehicles chosen so far and leaves the rest
 * empty. selectItem toggles a vehicle in or out, and getView fills a slot with the vehicle's
 * image, an expired badge or nothing. Saved adverts load their images through the vehicle
 * database, and other adverts load them through the HTTP client. Both paths use the application
 * cache and fall back to a no-image placeholder.
 */
package ie.telsario.android.ui.garage.compare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.ui.image.task.GarageImageModel;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class CompareSelectionAdapter extends BaseAdapter {

    private List<ComparableVehicle> vehicles = new ArrayList<ComparableVehicle>();
    private LayoutInflater inflater;
    private Resources resources;
    private int width;
    private int height;
    private int count;
    private TelsarioSearchApplication application;

    public CompareSelectionAdapter(final Context context,
                                   final Resources resources,
                                   final TelsarioSearchApplication application) {

        inflater = LayoutInflater.from(context);
        this.resources = resources;
        this.application = application;
        width = resources.getDimensionPixelSize(R.dimen.saved_vehicle_image_width);
        height = resources.getDimensionPixelSize(R.dimen.saved_vehicle_image_height);
        // The slot count is fixed by a resource and is not tied to how many vehicles are selected.
        count = resources.getInteger(R.integer.compare_max);
    }

    @Override
    public int getCount() {

        // Returns the number of slots, not the number of selections. This makes the view draw
        // empty slots too, and getSize gives the number actually selected.
        return count;
    }

    public boolean isFull() {

        // For example, with 3 slots, the list is full once it holds 3 vehicles.
        return vehicles.size() >= getCount();
    }

    public int getSize() {

        return vehicles.size();
    }

    @Override
    public Object getItem(int index) {

        // Positions past the last selection are empty slots and return null, which getView treats
        // as "no vehicle".
        if (index < vehicles.size()) {

            return vehicles.get(index);

        }
        else {

            return null;
        }
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    public void selectItem(final ComparableVehicle vehicle) {

        // Selecting a vehicle that is already present removes it. Presence is decided by
        // ComparableVehicle.equals. Toggling does not check isFull.
        if (!vehicles.contains(vehicle)) {

            vehicles.add(vehicle);
        }
        else {

            vehicles.remove(vehicle);
        }

        notifyDataSetChanged();
    }

    public void clear() {

        // Skips the redraw when there is nothing to clear.
        if (!vehicles.isEmpty()) {

            vehicles.clear();

            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_compare_selection, parent, false);
        }

        final ComparableVehicle vehicle = (ComparableVehicle)getItem(position);
        final ImageView imageView = (ImageView)convertView.findViewById(R.id.compare_image);

        if (vehicle != null) {

            String imageUrl = vehicle.getImageUrl();

            // An expired vehicle shows the expired image and cancels any download still bound to
            // this recycled view, so a late bitmap cannot replace it.
            if (vehicle.isExpired()) {

                ImageDownloadHelper.cancelTask(imageView);

                imageView.setImageResource(R.drawable.expired_ad);
            }
            else {

                if (StringUtils.isNotBlank(imageUrl)) {

                    // The URL is sized to the slot dimensions read in the constructor, so cached
                    // entries match this size.
                    imageUrl = ImageUtil.setHeightAndWidthOnImageUrl(imageUrl, height, width);

                    AutotraderHttpClient httpClient = application.getHttpClient();

                    ATCacheManager cacheManager = application.getCache();

                    // Saved adverts go through the vehicle DAO, keyed by advert id, so their
                    // images can come from the database. Other adverts go straight to the cache
                    // and HTTP client.
                    if (vehicle.isSavedAdvert()) {

                        GarageImageModel imageModel = new GarageImageModel(vehicle.getAdvertId(), imageUrl, httpClient);

                        VehicleDAO vehicleDAO = application
                                .getDatabaseTableFactory()
                                .getVehicleDAO();

                        ImageDownloadHelper.loadBitmapFromDAO(cacheManager,
                                imageModel,
                                vehicleDAO,
                                imageView,
                                resources,
                                BitmapFactory.decodeResource(resources, R.drawable.czlistingsnoimage));
                    }
                    else {

                        ImageModel imageModel = new ImageModel(imageUrl, httpClient);

                        ImageDownloadHelper.loadBitmap(cacheManager,
                                imageModel,
                                imageView,
                                resources,
                                BitmapFactory.decodeResource(resources, R.drawable.czlistingsnoimage));
                    }
                }
                else {

                    // With no image URL, only the pending task is cancelled, and the recycled view
                    // keeps whatever image it last showed.
                    ImageDownloadHelper.cancelTask(imageView);
                }
            }
        }
        else {

            // Empty slots cancel any download begun when this recycled view showed a vehicle.
            ImageDownloadHelper.cancelTask(imageView);
        }

        return convertView;
    }

    public List<ComparableVehicle> getVehicles() {

        // Returns the live list, so changes made through it skip notifyDataSetChanged.
        return vehicles;
    }

    public boolean hasItem(final int position) {

        // True only for filled slots. For example, with 2 selections, positions 0 and 1 are true
        // and 2 is false.
        return vehicles.size() > position;
    }

    public void remove(final int position) {

        // Removes by index, because the argument is an int, and throws IndexOutOfBoundsException
        // for an empty slot, so check hasItem first.
        vehicles.remove(position);

        notifyDataSetChanged();
    }
}
