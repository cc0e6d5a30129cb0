/*
 * Builds phone rows for the options of one search form parameter, using a multi-select layout with
 * a toggle or a single-select layout with a count badge, as isMultiSelect decides. getView hands
 * each item to getViewForOption. That method either inflates a row and caches its subviews in a
 * holder stored as the view tag, or reads the holder back from a recycled view. It then applies
 * the text, the header or option styling, the count or selection state, and a click listener.
 * Multi-select rows toggle the option in place, while single-select rows set the option and post
 * CLOSE_SEARCH_OPTIONS through the base class listeners.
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

public class PhoneSearchOptionsListAdapter extends SearchOptionsListAdapter {

    public PhoneSearchOptionsListAdapter(AppCompatActivity activity, SearchRefinement searchRefinement, SearchFormParameter searchFormParameter) {
        super(activity, searchRefinement, searchFormParameter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchOption searchOption = (SearchOption) getItem(position);
        return getViewForOption(searchOption, convertView, parent);
    }

    @Override
    public View getViewForOption(SearchOption option, View view, ViewGroup group) {
        final boolean multiSelect = isMultiSelect();

        final PhoneSearchOptionsHolder holder;

        // Which holder fields get filled depends on the mode at inflation: multi-select rows get
        // only value and toggle, and single-select rows get value, count and count container; a
        // recycled view keeps the holder it was created with.
        if (view == null) {
            if (multiSelect)
                view = inflater.inflate(R.layout.list_search_multi_option_value, null);
            else
                view = inflater.inflate(R.layout.list_search_option_value, null);
            holder = new PhoneSearchOptionsHolder();
            if (view != null) {
                holder.value = (TextView) view.findViewById(R.id.option_value);
                if (multiSelect) {
                    holder.toggleButton = (ATToggleButton) view.findViewById(R.id.multi_select_toggle);
                } else {
                    holder.optionCount = (TextView) view.findViewById(R.id.option_count);
                    holder.countContainer = view.findViewById(R.id.count_container);
                }
                view.setTag(holder);
            }
        } else {
            holder = (PhoneSearchOptionsHolder) view.getTag();
        }

        // With a null option nothing is bound, and the bare view is returned.
        if (option != null && view != null) {

            setValue(option, holder.value);
            setStyling(option, holder, view);

            if (multiSelect) {
                setSelectedMultiOption(holder.toggleButton, parameter.isOptionSelected(option));
            } else {
                setCount(option, holder.optionCount, holder.countContainer);
                setSelected(parameter, option, view, holder);
            }

            // Group headers, and every row in single-select mode, get the single listener, whose
            // onClick does nothing for headers.
            if (!option.isGroupHeader() && multiSelect) {
                // attach appropriate click listeners
                if (((MultiOptionSearchFormParameter) parameter).isMinimumSelected(option)) {
                    holder.value.setTextColor(activity.getResources().getColor(R.color.grey));
                    view.setOnClickListener(new MultiSearchOptionClickListener(option, true));
                } else {
                    view.setOnClickListener(new MultiSearchOptionClickListener(option));
                }
            } else {
                view.setOnClickListener(new SingleSearchOptionClickListener(option));
            }
        }

        return view;
    }

    private void setStyling(SearchOption option, PhoneSearchOptionsHolder holder, View view) {
        if (option.isGroupHeader())
            setStylingForGroupHeader(view, R.color.grey, holder.value, holder.countContainer);
        else
            setStylingForSearchOption(view, R.color.navy, holder.value, holder.countContainer, option);
    }

    private void setSelected(SearchFormParameter parameter, SearchOption option, View view, PhoneSearchOptionsHolder holder) {
        if (option.isGroupHeader())
            holder.countContainer.setVisibility(View.GONE);
        else {
            // setCount runs just before this, so for a selected option the selected label
            // overwrites the numeric count in the same text view.
            boolean selected = parameter.isOptionSelected(option);
            TextView optionCount = holder.optionCount;

            if (selected) {
                optionCount.setText(R.string.selected);
                optionCount.setTextColor(getColour(R.color.navy_bright));
                holder.countContainer.setVisibility(View.VISIBLE);
            }

            // The selected marker is shown or hidden on every bind, so a recycled row never keeps
            // a stale marker.
            view.findViewById(R.id.selected).setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    private void setCount(SearchOption option, TextView optionCount, View countContainer) {
        // A null count or "0" hides the container; for example "1234" shows as "1,234" under an
        // English locale, through getFormattedCount.
        if (!option.isGroupHeader() && option.getCount() != null && !option.getCount().equalsIgnoreCase("0")) {
            optionCount.setText(getFormattedCount(option.getCount()));
            optionCount.requestLayout();
            countContainer.setVisibility(View.VISIBLE);
        } else
            countContainer.setVisibility(View.GONE);
    }

    /**
     * Caches a row's subviews so a recycled row skips findViewById; toggleButton is filled only
     * for multi-select rows, and the two count fields only for single-select rows.
     */
    private static class PhoneSearchOptionsHolder {
        private TextView value;
        private ATToggleButton toggleButton;
        private TextView optionCount;
        private View countContainer;
    }
}
