/*
 * Base list adapter that keeps the selected row positions and a selection-mode flag. Every change
 * calls notifyDataSetChanged so subclass rows can redraw their selected state.
 */
package ie.telsario.android.ui.garage;

import android.widget.BaseAdapter;

import ie.telsario.android.service.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSelectionAdapter extends BaseAdapter {

    protected final EventBus eventBus;
    protected List<Integer> selections;
    protected boolean inSelectionMode;

    protected AbstractSelectionAdapter(EventBus eventBus) {
        this.eventBus = eventBus;
        this.selections = new ArrayList<>();
    }

    /**
     * Toggles a position. Integer.valueOf makes remove drop the matching value rather than the
     * element at that index; for example, with [4, 0], selecting 4 leaves [0].
     */
    public void selectItem(int itemPosition) {
        if (selections.contains(itemPosition)) {
            selections.remove(Integer.valueOf(itemPosition));
        } else {
            selections.add(itemPosition);
        }
        notifyDataSetChanged();
    }

    public List<Integer> getSelections() {
        return selections;
    }

    public void clearSelection() {
        selections.clear();
        inSelectionMode = false;
        notifyDataSetChanged();
    }

    public void setInSelectionMode(boolean inSelectionMode) {
        this.inSelectionMode = inSelectionMode;
        notifyDataSetChanged();
    }
}
