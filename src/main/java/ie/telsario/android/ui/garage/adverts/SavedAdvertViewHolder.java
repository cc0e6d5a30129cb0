package ie.telsario.android.ui.garage.adverts;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a saved-advert row's child views so binding avoids repeated findViewById lookups. Filled
 * once by SavedAdvertRowBinder.inflate and kept as the row view's tag. advertId names the advert
 * the row currently shows, so a re-bind of the same advert keeps its text and image.
 */
public class SavedAdvertViewHolder {

    private String advertId;
    private TextView title;
    private TextView price;
    private ImageView image;
    private ImageView selected;

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getPrice() {
        return price;
    }

    public void setPrice(TextView price) {
        this.price = price;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public ImageView getSelected() {
        return selected;
    }

    public void setSelected(ImageView selected) {
        this.selected = selected;
    }
}
