/*
 * Shared base for the phone and tablet option adapters. It reads the option list from the search
 * form parameter once at construction, serves the count and items from it, and supplies helpers
 * for count formatting, row text, colours, and header versus option styling. Selection state lives
 * in the parameter, which the click listeners change. The single-select listener sets the chosen
 * option and posts CLOSE_SEARCH_OPTIONS, and the multi-select listener adds or removes the option
 * and redraws. Done posts the same close event, carrying the parameter and refinement, so the
 * receiver sees the current selection.
 */
package ie.telsario.android.ui.search.options.adapter;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.MultiOptionSearchFormParameter;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchFormType;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;
import ie.telsario.android.util.AndroidUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public abstract class SearchOptionsListAdapter extends SelectOptionAdapter {

    protected final AppCompatActivity activity;
    protected final SearchRefinement searchRefinement;
    protected final SearchFormParameter parameter;
    /**
     * Taken from the parameter at construction and possibly null, which getCount reports as zero
     * rows.
     */
    protected List<SearchOption> options;
    protected final LayoutInflater inflater;

    public SearchOptionsListAdapter(AppCompatActivity activity, SearchRefinement searchRefinement, SearchFormParameter searchFormParameter) {
        this.activity = activity;
        this.searchRefinement = searchRefinement;
        this.parameter = searchFormParameter;
        options = searchFormParameter.getOptions();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return options != null ? options.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Parses the raw count and formats it with the default locale's grouping; for example "12500"
     * becomes "12,500" under an English locale. Null or unparseable input such as "12k" returns
     * null.
     */
    protected String getFormattedCount(String count) {
        try {
            if (count != null) {
                Integer optionCount = Integer.parseInt(count);
                NumberFormat nf = NumberFormat.getInstance();
                return nf.format(optionCount);
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /**
     * A row with no name shows the empty_option string instead of blank text.
     */
    protected void setValue(SearchOption option, TextView value) {
        if (option.getName() != null)
            value.setText(option.getName());
        else
            value.setText(R.string.empty_option);
    }

    protected EventBus getEventBus() {
        return ((TelsarioSearchApplication) activity.getApplicationContext()).getEventBus();
    }

    protected int getColour(int resId) {
        return activity.getResources().getColor(resId);
    }

    @Override
    public void onDoneClick() {
        // Uses the same SEARCH_OPTION and SEARCH_REFINEMENT keys as the single-select listener, so
        // the receiver handles Done and a single pick alike.
        Map<EventKey, Object> params = new HashMap<>();
        params.put(EventKey.SEARCH_OPTION, parameter);
        params.put(EventKey.SEARCH_REFINEMENT, searchRefinement);
        getEventBus().activateSystemEvent(SystemEvent.CLOSE_SEARCH_OPTIONS, params);
    }

    /**
     * Only the refinement's form type decides multi-select; a null refinement means single-select.
     */
    protected final boolean isMultiSelect() {
        return searchRefinement != null && searchRefinement.getSearchFormType() == SearchFormType.MULTI_SELECT;
    }

    protected void setSelectedMultiOption(ATToggleButton toggleButton, boolean isSelected) {
        // A selected option puts the toggle in the LEFT position, and an unselected one in RIGHT.
        toggleButton.toggleButton(isSelected ? ATToggleButton.TogglePosition.LEFT : ATToggleButton.TogglePosition.RIGHT);
    }

    /**
     * Headers get the given background colour, header padding, bold dark grey text and a hidden
     * count; a null text view or count container is skipped.
     */
    protected void setStylingForGroupHeader(View convertView, int backgroundColour, TextView textValue, View countContainer) {
        Resources resources = activity.getResources();
        convertView.setBackgroundColor(resources.getColor(backgroundColour));

        int verticalPadding = resources.getDimensionPixelOffset(R.dimen.search_option_header_top_bottom_padding);
        int horizontalPadding = resources.getDimensionPixelOffset(R.dimen.drawer_item_left_right_padding);

        convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (textValue != null) {
            textValue.setTextColor(resources.getColor(R.color.body_text_dark_grey));
            textValue.setTypeface(null, Typeface.BOLD);
        }

        if (countContainer != null)
            countContainer.setVisibility(View.GONE);
    }

    /**
     * Resets what header styling may have left on a recycled row, namely the selector background,
     * cell padding and normal typeface. The count container is shown only when the option has a
     * non-blank value.
     */
    protected void setStylingForSearchOption(View convertView, int textColour, TextView textValue, View countContainer, SearchOption option) {
        Resources resources = activity.getResources();

        convertView.setBackgroundResource(R.drawable.list_item_selector);

        int verticalPadding = resources.getDimensionPixelOffset(R.dimen.search_form_cell_top_bottom_padding);
        int horizontalPadding = resources.getDimensionPixelOffset(R.dimen.drawer_item_left_right_padding);

        convertView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (textValue != null) {
            textValue.setTextColor(resources.getColor(textColour));
            textValue.setTypeface(null, Typeface.NORMAL);
        }

        if (countContainer != null) {
            countContainer.setVisibility(StringUtils.isNotBlank(option.getValue()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Also attached to group headers, where it does nothing, so tapping a header neither selects
     * nor closes.
     */
    protected class SingleSearchOptionClickListener implements View.OnClickListener {

        private SearchOption option;

        protected SingleSearchOptionClickListener(SearchOption option) {
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            if (!option.isGroupHeader()) {
                // The selection is written into the shared parameter before the close event, so
                // whoever handles the event reads the new choice.
                parameter.setSelectedOption(option);
                Map<EventKey, Object> params = new HashMap<>();
                params.put(EventKey.SEARCH_OPTION, parameter);
                params.put(EventKey.SEARCH_REFINEMENT, searchRefinement);
                getEventBus().activateSystemEvent(SystemEvent.CLOSE_SEARCH_OPTIONS, params);
            }
        }
    }

    protected class MultiSearchOptionClickListener implements View.OnClickListener {

        private SearchOption option;
        private boolean oneSelected;

        /**
         * With oneSelected true, the listener skips the toggle and only shows a popup built from
         * the refinement label in lower case.
         */
        protected MultiSearchOptionClickListener(SearchOption option, boolean oneSelected) {
            this.option = option;
            this.oneSelected = oneSelected;
        }

        protected MultiSearchOptionClickListener(SearchOption option) {
            this(option, false);
        }

        @Override
        public void onClick(View v) {
            if (option != null) {
                if (!oneSelected) {
                    // add or remove option if it's already selected (works both ways)
                    if (parameter.isOptionSelected(option))
                        ((MultiOptionSearchFormParameter) parameter).removeOption(option);
                    else
                        ((MultiOptionSearchFormParameter) parameter).appendOption(option);
                    // Redraws all rows so that toggles and greyed states follow the changed
                    // selection.
                    notifyDataSetChanged();
                } else {
                    // message to user
                    String searchRefinementLabel = searchRefinement.getLabel(Channel.ALL);
                    String message = activity.getResources().getString(R.string.multi_select_min_selected, StringUtils.lowerCase(searchRefinementLabel));
                    AndroidUtils.displayPopUpMessage(activity, message, false);
                }
            }
        }
    }


}
