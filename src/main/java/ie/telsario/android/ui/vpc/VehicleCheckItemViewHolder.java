/*
 * Holds the name, value, status circle and info icon views of one vehicle check row, kept as the
 * row's tag so binding can reuse them without looking them up again.
 */
package ie.telsario.android.ui.vpc;

import android.widget.ImageView;
import android.widget.TextView;

public class VehicleCheckItemViewHolder {

    private TextView name;
    private TextView value;
    private ImageView circle;
    private ImageView infoIcon;

    public TextView getName() {
        return this.name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getValue() {
        return this.value;
    }

    public void setValue(TextView value) {
        this.value = value;
    }

    public ImageView getCircle() {
        return this.circle;
    }

    public void setCircle(ImageView circle) {
        this.circle = circle;
    }

    public ImageView getInfoIcon() {
        return this.infoIcon;
    }

    public void setInfoIcon(ImageView infoIcon) {
        this.infoIcon = infoIcon;
    }
}
