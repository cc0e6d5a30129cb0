/*
 * Shows a GroupedSearchOptionList through a list adapter whose rows are drawn by another
 * SelectOptionAdapter, which a delegate supplies. The row count and items come straight from the
 * list. getView casts each item to GroupedSearchOption and passes it, with the recycled view, to
 * the delegate's adapter. The Done action is passed on to the delegate as well.
 */
package ie.telsario.android.ui.search.options.adapter;

import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.domain.search.options.GroupedSearchOption;
import ie.telsario.android.domain.search.options.GroupedSearchOptionList;

public class GroupedSearchOptionsAdapter extends SelectOptionAdapter {

    private final GroupedSearchOptionList groupedSearchOptionList;
    private final SelectOptionAdapterDelegate delegate;

    public GroupedSearchOptionsAdapter(GroupedSearchOptionList groupedSearchOptionList, SelectOptionAdapterDelegate delegate) {
        this.groupedSearchOptionList = groupedSearchOptionList;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return groupedSearchOptionList.getSize();
    }

    @Override
    public Object getItem(int position) {
        return groupedSearchOptionList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while the list returns GroupedSearchOption items; the delegate's
        // adapter then decides the layout, recycling and click handling.
        GroupedSearchOption item = (GroupedSearchOption) getItem(position);
        return delegate.getAdapter().getViewForOption(item, convertView, parent);
    }

    @Override
    public void onDoneClick() {
        delegate.onDoneClick();
    }

    public interface SelectOptionAdapterDelegate {

        public SelectOptionAdapter getAdapter();

        public void onDoneClick();
    }

}
