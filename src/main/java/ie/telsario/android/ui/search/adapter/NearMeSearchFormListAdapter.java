/*
 * A search form adapter whose reset fires the near-me reset event and then clears the selection;
 * all other row handling comes from the base adapter.
 */
package ie.telsario.android.ui.search.adapter;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;

public class NearMeSearchFormListAdapter extends SearchFormListAdapter {

    public NearMeSearchFormListAdapter(AppCompatActivity activity, int selectedPosition) {
        super(activity, selectedPosition);
    }

    @Override
    public void triggerResetFormEvent() {
        getEventBus().activateSystemEvent(SystemEvent.RESET_NEARME_SEARCH_FORM);
        clearSelection();
    }

}
