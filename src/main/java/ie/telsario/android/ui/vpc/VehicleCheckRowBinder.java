/*
 * Builds and fills rows of a vehicle check report list. inflate creates a row and stores a
 * VehicleCheckItemViewHolder as its tag. bind expects a row made that way, reads the holder back
 * and sets the status circle, name, value and link behaviour from an Item. A click on a row with a
 * link goes to the shared event bus as an OPEN_WEB_PAGE event carrying that URL.
 */
package ie.telsario.android.ui.vpc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.Item;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class VehicleCheckRowBinder {

    private final EventBus eventBus;

    public VehicleCheckRowBinder(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void bind(View v, Item item) {
        // Only inflate sets this tag, so the view passed in must come from inflate.
        final VehicleCheckItemViewHolder holder = (VehicleCheckItemViewHolder) v.getTag();
        final String link = item.getLink();
        //Set correct icon.
        ImageView circle = holder.getCircle();
        // GREEN, AMBER and RED show the matching circle. Any other status keeps the green image
        // but makes it INVISIBLE, so the row still takes the circle's space and lines up with the
        // others.
        switch (item.getStatus()) {
            case GREEN:
                circle.setImageResource(R.drawable.small_green_circle);
                circle.setVisibility(View.VISIBLE);
                break;
            case AMBER:
                circle.setImageResource(R.drawable.small_amber_circle);
                circle.setVisibility(View.VISIBLE);
                break;
            case RED:
                circle.setImageResource(R.drawable.small_red_circle);
                circle.setVisibility(View.VISIBLE);
                break;
            default:
                circle.setImageResource(R.drawable.small_green_circle);
                circle.setVisibility(View.INVISIBLE);
                break;
        }
        holder.getName().setText(item.getName());
        holder.getValue().setText(item.getConcatenatedValue());
        // Both branches set the icon visibility and the click listener, so a row bound again for
        // another item does not keep the previous item's link.
        if(StringUtils.isNotBlank(link)) {
            //Show info icon
            holder.getInfoIcon().setVisibility(View.VISIBLE);
            // Apply click listener.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the link captured when this row was bound, not any later value.
                    eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, EventBus.createEventParam(EventKey.URL, link));
                }
            });
        }else{
            // Remove info icon if no link.
            holder.getInfoIcon().setVisibility(View.GONE);
            // Remove the listener.
            v.setOnClickListener(null);
        }

    }

    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View row = inflater.inflate(R.layout.list_item_vehicle_check_report,
                parent, false);

        VehicleCheckItemViewHolder holder = new VehicleCheckItemViewHolder();

        holder.setName((TextView) row.findViewById(R.id.name));
        holder.setValue((TextView) row.findViewById(R.id.value));
        holder.setCircle((ImageView) row.findViewById(R.id.small_circle));
        holder.setInfoIcon((ImageView) row.findViewById(R.id.info_icon));
        row.setTag(holder);

        return row;
    }
}
