/*
 * Lists the user's saved searches for a channel beneath a leading refresh row. Position 0 is the
 * refresh row, and position n from 1 up maps to options index n minus one, so getCount adds one.
 * Tapping refresh sets the updating flag, shows a retrieving message and posts
 * REQUEST_SAVED_SEARCHES with the channel. updateOptions later swaps in the new list, clears the
 * flag and redraws. While updating, taps on saved search rows are ignored; otherwise they post
 * CLOSE_SAVED_SEARCHES_OPTIONS with the chosen search.
 */
package ie.telsario.android.ui.search.options.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.List;

import merlin.search.android.R;

public class SavedSearchOptionsListAdapter extends SelectOptionAdapter {

    /**
     * Blocks repeated refresh requests and saved search selections from the first refresh tap
     * until updateOptions is called.
     */
    private boolean updating = false;
    private final Context context;
    private List<SavedSearch> options;
    private final Channel channel;
    private final LayoutInflater inflater;

    public SavedSearchOptionsListAdapter(Context context, List<SavedSearch> options, Channel channel) {
        this.context = context;
        this.options = options;
        this.channel = channel;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the refresh entry, so an empty list still yields a single row.
        return options.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifted by one because row 0 is the refresh entry; for example, row 3 returns options
        // index 2.
        return options.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isFirstElement(int position) {
        return position == 0;
    }

    private boolean isLastElement(int position) {
        // True only for positions past the last saved search; with 4 options, that means position
        // 5 and above.
        return position > options.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_saved_search_option_value, null);

        final TextView value = (TextView) convertView.findViewById(R.id.option_value);

        Resources resources = context.getResources();
        // first element is update
        if (isFirstElement(position)) {
            value.setText(R.string.tap_refresh);
            value.setTextColor(resources.getColor(R.color.navy));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stays set until updateOptions runs, so further taps do nothing in
                    // the meantime.
                    if (!updating) {
                        updating = true;
                        value.setText(R.string.retrieving_saved_searches);
                        getEventBus().activateSystemEvent(SystemEvent.REQUEST_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, channel));
                    }
                }
            });
        } else if (!isLastElement(position)) {
            final SavedSearch savedSearch = (SavedSearch) getItem(position);
            if (savedSearch != null) {
                value.setText(savedSearch.getName());
                // Tablets use blue text and phones bright navy, chosen by the isTablet boolean
                // resource.
                value.setTextColor(resources.getColor(resources.getBoolean(R.bool.isTablet) ? R.color.blue : R.color.navy_bright));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!updating)
                            getEventBus().activateSystemEvent(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS, EventBus.createEventParam(EventKey.SAVED_SEARCH, savedSearch));
                    }
                });
            }
        }

        return convertView;
    }

    public List<SavedSearch> getOptions() {
        return options;
    }

    @Override
    public void onDoneClick() {
        getEventBus().activateSystemEvent(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS);
    }

    private EventBus getEventBus() {
        // The cast needs the application object to be TelsarioSearchApplication; the bus is looked
        // up on each use instead of being held.
        return ((TelsarioSearchApplication) context.getApplicationContext()).getEventBus();
    }

    /**
     * Replacing the list reference and then notifying makes getCount and getItem reflect the
     * fetched searches on the next redraw.
     */
    public void updateOptions(List<SavedSearch> savedSearches) {
        this.updating = false;
        this.options = savedSearches;
        notifyDataSetChanged();
    }
}
