/*
 * Adds a saved-searches row at position 0 above the base search form rows. The list grows by one
 * row, one view type is added, and getPosFromRowIndex shifts later rows down by one so they still
 * map onto the base options. How the saved-searches row looks and what a tap does depend on the
 * sign-in state and on the list given to setSavedSearches. A tap can open the saved searches,
 * request them again while marking the adapter as updating, or ask the user to sign in; each of
 * these events carries the channel.
 */
package ie.telsario.android.ui.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;

import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

public class MainSearchFormListAdapter extends SearchFormListAdapter {

    /**
     * Channel given at construction and sent with every tracking call and event this row fires.
     */
    private Channel channel;
    /**
     * Starts empty so the row can be bound before any list arrives; setSavedSearches may replace
     * it with null, which hasSavedSearches checks for.
     */
    private List<SavedSearch> savedSearches = new ArrayList<>();
    private static class SavedSearchesViewHolder {
        private TextView label;
        private TextView count;
    }

    public MainSearchFormListAdapter(AppCompatActivity activity, int selectedPosition,Channel channel) {
        super(activity, selectedPosition);
        this.channel = channel;
    }

    @Override
    public int getCount() {
        // The extra row is the saved-searches row, so 5 base options give 6 rows.
        return numberOfOptions + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSavedSearchesCell(position)) {
            // view type of the saved searches row
            return 6;
        }
        return super.getItemViewType(position );
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value from getItemViewType to lie between 0 and
        // getViewTypeCount() - 1, so the fixed type 6 stays valid only while the base count is at
        // least six.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSavedSearchesCell(position)) {
            // A recycled view is only passed back for the same view type, so a non-null view here
            // already carries a SavedSearchesViewHolder tag.
            if (convertView == null){
                convertView = inflateSavedSearchesCell(parent);
            }
            // The row is bound on every call because the sign-in state and the saved list can
            // change between layouts.
            bindSaveSearchesCell(convertView);
        }else {
            return super.getView(position, convertView, parent);
        }
        return convertView;
    }

    private View inflateSavedSearchesCell(ViewGroup parent) {
        View convertView;
        // attachToRoot is false because the list view adds the returned row itself.
        convertView = inflater.inflate(R.layout.search_form_saved_searches, parent, false);
        SavedSearchesViewHolder vh = new SavedSearchesViewHolder();
        vh.label = (TextView) convertView.findViewById(R.id.label);
        vh.count = (TextView) convertView.findViewById(R.id.count);
        convertView.setTag(vh);
        return convertView;
    }

    private View bindSaveSearchesCell(View convertView) {
        // final so the click listeners below can change the label when they run later.
        final SavedSearchesViewHolder vh = (SavedSearchesViewHolder) convertView.getTag();

        if (isSignedIn()) {
            if (hasSavedSearches()) {
                vh.label.setText("Saved searches");
                vh.count.setVisibility(View.VISIBLE);
                // The count is passed as a String, for example "3" for three searches, because an
                // int argument to setText would be read as a resource id.
                vh.count.setText(getSavedSearchesCount());

                // Each branch sets its own listener, so a recycled row never keeps the tap action
                // of an earlier state.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus eventBus = getEventBus();
                        LinkTracker.trackSearchFormSavedSearches(eventBus, channel);
                        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_SEARCHES_OPTIONS, EventBus.createEventParam(EventKey.SAVED_SEARCHES, savedSearches));
                    }
                });
            } else {
                vh.count.setVisibility(View.GONE);
                vh.label.setText("No saved searches (tap to refresh)");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while the adapter is updating, so repeated taps send
                        // only one request until the updating flag is cleared.
                        if (!isUpdating()) {
                            LinkTracker.trackSearchFormSavedSearches(getEventBus(), channel);
                            // This label only lasts until the next bind, which shows the result of
                            // the request.
                            vh.label.setText("Retrieving saved searches...");
                            triggerGetSavedSearchesEvent();
                        }
                    }
                });
            }
        } else {
            vh.count.setVisibility(View.GONE);
            vh.label.setText("Sign in to view saved searches");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().activateSystemEvent(SystemEvent.SIGN_IN_FOR_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, channel));
                }
            });
        }

        // getView does not use this return value; the view is changed in place.
        return convertView;
    }

    private String getSavedSearchesCount() {
        // Only called after hasSavedSearches returned true, so the list is not null here.
        return String.valueOf(savedSearches.size());
    }

    private boolean hasSavedSearches() {
        return savedSearches != null && savedSearches.size() > 0;
    }

    private boolean isSignedIn() {
        // Requires the application context to be a TelsarioSearchApplication, or the cast throws
        // ClassCastException.
        TelsarioSearchApplication application = ((TelsarioSearchApplication) activity.getApplicationContext());
        return application.getApplicationPreferences().isUserLoggedIn();
    }

    private void triggerGetSavedSearchesEvent() {
        // The flag is set before the event fires, so a second tap during the request already sees
        // isUpdating as true.
        setUpdating(true);
        getEventBus().activateSystemEvent(SystemEvent.GET_LOCAL_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, channel));
    }

    /**
     * The reference is stored as given, and the row only shows it at its next bind.
     */
    public void setSavedSearches(List<SavedSearch> savedSearches) {
        this.savedSearches = savedSearches;
    }

    private boolean isSavedSearchesCell(int position) {
        return position == 0;
    }

    @Override
    protected boolean isResetCell(int position) {
        // This form has no reset row, so no position is treated as one.
        return false;
    }

    @Override
    protected int getPosFromRowIndex(int referenceIndex) {
        // Row 0 is the saved-searches row, so row index 3 maps to base position 2.
        return referenceIndex - 1;
    }

}
