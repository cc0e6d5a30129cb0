/*
 * Shows a fixed A to Z index column and marks which letters have entries in a
 * GroupedSearchOptionList. Each row's letter is looked up with getIndex. A letter that maps to a
 * position gets a selectable background, a bright colour and a click listener that posts
 * INDEX_LIST_CLICK on the event bus with that position. A letter without one is greyed out and
 * made unclickable.
 */
package ie.telsario.android.ui.search.options.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.options.GroupedSearchOptionList;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import merlin.search.android.R;

public class IndexListAdapter extends BaseAdapter {

    /**
     * The 26 fixed letters set getCount, so the column length never depends on the list contents.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final EventBus eventBus;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final GroupedSearchOptionList groupedSearchOptionList;

    public IndexListAdapter(Context context, EventBus eventBus, GroupedSearchOptionList groupedSearchOptionList) {
        this.eventBus = eventBus;
        this.groupedSearchOptionList = groupedSearchOptionList;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return ALPHABET.length;
    }

    @Override
    public Object getItem(int position) {
        return ALPHABET[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused when one is given, and the cast needs the list_item_index
        // layout's root to be a TextView.
        TextView indexItem = (TextView) (convertView == null ? inflater.inflate(R.layout.list_item_index, parent, false) : convertView);

        String itemName = String.valueOf(getItem(position));

        indexItem.setText(itemName);

        // A null result means the list has no index for this letter; a non-null value is captured
        // as final, so the listener sends the position looked up at bind time.
        final Integer index = groupedSearchOptionList.getIndex(itemName);

        if (index != null) {
            indexItem.setBackgroundResource(R.drawable.list_item_selector);
            indexItem.setTextColor(resources.getColor(R.color.navy_bright));
            indexItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.activateSystemEvent(SystemEvent.INDEX_LIST_CLICK, EventBus.createEventParam(EventKey.INDEX, index));
                }
            });
        } else {
            indexItem.setBackgroundColor(resources.getColor(R.color.white));
            indexItem.setTextColor(resources.getColor(R.color.grey));
            // Clearing the listener is needed because a recycled view may still carry the listener
            // of a letter that was enabled.
            indexItem.setOnClickListener(null);
        }

        return indexItem;
    }
}
