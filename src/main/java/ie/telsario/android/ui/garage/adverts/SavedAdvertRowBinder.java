/*
 * Fills the rows of the saved adverts list. inflate builds the cell, stores a
 * SavedAdvertViewHolder as its tag and returns it, and bind then writes a vehicle into that
 * holder. The holder keeps the advert id it last showed, so rebinding a recycled row to the same
 * advert skips the text and image work. Expired adverts show a fixed image, while others start a
 * cached, lazily loaded download sized to the cell. The selection marker is updated on every call.
 */
package ie.telsario.android.ui.garage.adverts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.ui.image.task.GarageImageModel;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.util.AdvertUtil;
import ie.telsario.android.util.ImageUtil;

import merlin.search.android.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class SavedAdvertRowBinder {

    /**
     * Draws individual row views in the adverts view, lazy loading and caching images on the way
     */
    public void bind(final SavedAdvertViewHolder holder, final ComparableVehicle vehicle,
            final AutotraderHttpClient client, final ATCacheManager cacheManager, final Resources resources,
            final VehicleDAO dao, final int width, final int height, final boolean selectable,
            final boolean itemSelected) {
        // StringUtils.equals is null-safe: two null ids count as equal, so a vehicle with no id
        // skips this block on a holder that has none either.
        if (StringUtils.equals(vehicle.getAdvertId(), holder.getAdvertId()) == false) {
            final ImageView imageView = holder.getImage();

            // Clears the previous advert's picture from a recycled row before any new load starts.
            imageView.setImageResource(R.drawable.expired_ad);
            holder.setAdvertId(vehicle.getAdvertId());
            final String title = vehicle.getTitle();
            // Titles and prices may contain HTML entities, which are decoded before display.
            holder.getTitle().setText(StringEscapeUtils.unescapeHtml4(title));
            holder.getPrice().setText(
                    StringEscapeUtils.unescapeHtml4(AdvertUtil.getFormattedPrice(vehicle.getPrice(),
                            vehicle.getVehiclePriceExtra())));

            if (vehicle.isExpired()) {
                // Cancels any download still running for this ImageView so a late result cannot
                // replace the expired image.
                ImageDownloadHelper.cancelTask(imageView);
                imageView.setImageResource(R.drawable.expired_ad);
            } else {
                final String url = vehicle.getImageUrl();
                if (StringUtils.isNotBlank(url)) {
                    // Asks for an image sized to the given cell dimensions.
                    final String imageUrl = ImageUtil.setHeightAndWidthOnImageUrl(url, height, width);
                    final GarageImageModel imageModel = new GarageImageModel(vehicle.getAdvertId(), imageUrl, client);
                    final Bitmap placeholder = BitmapFactory.decodeResource(resources, R.drawable.czlistingsnoimage);
                    ImageDownloadHelper.loadBitmapFromDAO(cacheManager, imageModel, dao, imageView, resources,
                            placeholder);
                } else {
                    // With no URL, any earlier download is cancelled and the expired image set
                    // above stays.
                    ImageDownloadHelper.cancelTask(imageView);
                }
            }
        }

        // This sits outside the advert id check because selection can change while the advert in
        // the row stays the same.
        if (selectable) {
            if (itemSelected) {
                holder.getSelected().setImageResource(R.drawable.ic_selection_on);
            } else {
                holder.getSelected().setImageResource(R.drawable.ic_selection_off);
            }
            holder.getSelected().setVisibility(View.VISIBLE);
        } else {
            holder.getSelected().setVisibility(View.GONE);
        }
    }

    public View inflate(final LayoutInflater inflater, final ViewGroup container) {
        // The view is not attached to the container here; attaching is left to the list.
        final View view = inflater.inflate(R.layout.saved_advert_cell, container, false);
        final SavedAdvertViewHolder holder = new SavedAdvertViewHolder();
        holder.setPrice((TextView) view.findViewById(R.id.advert_price));
        holder.setTitle((TextView) view.findViewById(R.id.advert_title));
        holder.setImage((ImageView) view.findViewById(R.id.advert_image));
        holder.setSelected((ImageView) view.findViewById(R.id.selection));
        view.setTag(holder);
        return view;
    }
}
