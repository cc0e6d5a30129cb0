/*
 * Builds tablet rows for a search form parameter's options with the same multi- or single-select
 * layouts as the phone adapter, but shows the count in parentheses and uses blue option text.
 * getViewForOption inflates a row and caches its subviews in a holder tag, or reuses the holder of
 * a recycled view, then applies the text, styling and count. Multi-select rows set their text
 * colour by whether the minimum is reached, attach the matching multi listener and sync the
 * toggle. Headers and single-select rows get the single listener.
 */
package ie.telsario.android.ui.search.options.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.search.MultiOptionSearchFormParameter;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;

import merlin.search.android.R;

public class TabletSearchOptionsListAdapter extends SearchOptionsListAdapter {

    public TabletSearchOptionsListAdapter(AppCompatActivity context, SearchRefinement searchRefinement, SearchFormParameter searchFormParameter) {
        super(context, searchRefinement, searchFormParameter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchOption option = (SearchOption) getItem(position);
        return getViewForOption(option, convertView, parent);
    }

    @Override
    public View getViewForOption(SearchOption option, View view, ViewGroup group) {
        final boolean multiSelect = isMultiSelect();

        final TabletSearchOptionsHolder holder;

        if (view == null) {
            holder = new TabletSearchOptionsHolder();
            if (multiSelect)
                view = inflater.inflate(R.layout.list_search_multi_option_value, null);
            else
                view = inflater.inflate(R.layout.list_search_option_value, null);
            if (view != null) {
                holder.value = (TextView) view.findViewById(R.id.option_value);
                // The count view is looked up in both modes and may be null if a layout lacks it;
                // setCount and the styling helpers check for null.
                holder.optionCount = (TextView) view.findViewById(R.id.option_count);
                if (multiSelect)
                    holder.toggleButton = (ATToggleButton) view.findViewById(R.id.multi_select_toggle);
                view.setTag(holder);
            }
        } else {
            holder = (TabletSearchOptionsHolder) view.getTag();
        }

        if (option != null && view != null) {

            setValue(option, holder.value);
            setStyling(option, holder, view);
            setCount(option, holder.optionCount);

            if (!option.isGroupHeader() && multiSelect) {
                // attach appropriate click listeners
                if (((MultiOptionSearchFormParameter) parameter).isMinimumSelected(option)) {
                    holder.value.setTextColor(getColour(R.color.grey));
                    view.setOnClickListener(new MultiSearchOptionClickListener(option, true));
                } else {
                    // The normal colour is set here explicitly, so a recycled row greyed earlier
                    // goes back to dark grey.
                    holder.value.setTextColor(getColour(R.color.body_text_dark_grey));
                    view.setOnClickListener(new MultiSearchOptionClickListener(option));
                }
                // The toggle is set from the parameter on every bind, so it shows the current
                // selection after each redraw.
                setSelectedMultiOption(holder.toggleButton, parameter.isOptionSelected(option));
            } else {
                view.setOnClickListener(new SingleSearchOptionClickListener(option));
            }
        }

        return view;
    }

    private void setStyling(SearchOption option, TabletSearchOptionsHolder holder, View view) {
        // The count text view itself stands in as the count container, so headers hide it and
        // options show it only when their value is not blank.
        if (option.isGroupHeader())
            setStylingForGroupHeader(view, R.color.grey, holder.value, holder.optionCount);
        else
            setStylingForSearchOption(view, R.color.blue, holder.value, holder.optionCount, option);
    }

    private void setCount(SearchOption option, TextView optionCount) {
        if (!option.isGroupHeader() && option.getCount() != null && optionCount != null && !option.getCount().equalsIgnoreCase("0")) {
            // For example, a count of "3400" shows as "(3,400)" under an English locale; a null or
            // "0" count skips this step.
            optionCount.setText("(" + getFormattedCount(option.getCount()) + ")");
            optionCount.requestLayout();
        }
    }

    /**
     * Holds the subviews found once at inflation; toggleButton is filled only for multi-select
     * rows.
     */
    private static class TabletSearchOptionsHolder {
        private TextView value;
        private ATToggleButton toggleButton;
        private TextView optionCount;
    }
}
