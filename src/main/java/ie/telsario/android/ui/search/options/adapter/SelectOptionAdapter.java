/*
 * Base for option adapters: subclasses must handle Done and may render one SearchOption, which
 * otherwise yields null.
 */
package ie.telsario.android.ui.search.options.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ie.telsario.android.domain.search.options.SearchOption;

public abstract class SelectOptionAdapter extends BaseAdapter {

    public View getViewForOption(SearchOption option, View convertView, ViewGroup parent) {
        return null;
    }

    public abstract void onDoneClick();
}
