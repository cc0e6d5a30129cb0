package ie.telsario.android.ui.sort;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.ui.results.sort.SortOptionsSpinnerAdapter;
import ie.telsario.android.util.AdvertUtil;

import merlin.search.android.R;

/**
 * Sort bar that shows the result count, the sort spinner and optional extra views, backed by a
 * SortOptionModel.
 */
public class SortOptionView extends LinearLayout {

    private boolean showCount;
    private boolean showDivider;
    private SortOptionsSpinnerAdapter sortOptionsAdapter;
    private SortOptionModel sortOptionModel;

    /**
     * This constructor reads no attributes, so showCount and showDivider keep their false
     * defaults.
     */
    public SortOptionView(final Context context) {
        super(context);
    }

    public SortOptionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
    }

    public SortOptionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SortOptionView, 0, 0);
        if (a != null) {
            try {
                // Both flags default to true when not set.
                showDivider = a.getBoolean(R.styleable.SortOptionView_showDivider, true);
                showCount = a.getBoolean(R.styleable.SortOptionView_showCount, true);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * To be used when the sort model changes ie: a different channel. Do not use if the total count
     * or sort option change as there are separate methods for that.
     */
    public void init(final SortOptionModel sortOptionModel, final AdapterView.OnItemSelectedListener sortItemListener) {
        this.sortOptionModel = sortOptionModel;
        final LayoutInflater li = LayoutInflater.from(getContext());
        // attachToRoot adds the bar straight into this layout. The lookups below need these
        // children to exist.
        if (getSortBySpinner() == null) {
            li.inflate(R.layout.view_sort_option_bar, this, true);
        }
        // Also gives the model its adapter, which setSelectedSortOption at the end of init
        // requires.
        setUpCorrectSortValues(sortItemListener, sortOptionModel);

        if (showCount) {
            setTotalCount(sortOptionModel.getTotalCount());
        } else {
            findViewById(R.id.count).setVisibility(GONE);
            findViewById(R.id.countText).setVisibility(GONE);
        }

        if (!showDivider) {
            findViewById(R.id.header_outline).setVisibility(GONE);
        }

        // and set the spinner value
        setSelectedSortOption(sortOptionModel.getSelectedSortOption());
    }

    public void setTotalCount(final int totalCount) {

        // When the count is hidden, neither the labels nor the model's total change.
        if (showCount) {
            ((TextView)findViewById(R.id.count)).setText(AdvertUtil.formatNumber(totalCount));

            // With no channel, "review" is used as the format argument. The heading id must be a
            // plurals resource.
            Channel channel = sortOptionModel.getChannel();
            ((TextView)findViewById(R.id.countText)).setText(
                    channel != null ?
                            getResources().getQuantityString(sortOptionModel.getHeadingId(), totalCount, sortOptionModel.getChannel().getSingularName()) :
                            getResources().getQuantityString(sortOptionModel.getHeadingId(), totalCount, "review"));

            sortOptionModel.setTotalCount(totalCount);
        }
    }

    public void setSelectedSortOption(final SortOption sortOption) {
        Spinner sortBy = getSortBySpinner();

        sortOptionModel.setSelectedSortOption(sortOption);

        // Reads back the position the model just set on the adapter. If the option was not found,
        // the spinner keeps the adapter's previous position.
        sortBy.setSelection(sortOptionModel.getSortAdapter().getSelectedPosition());
    }

    /**
     * Checks whether the passed in position is NOT the selected value.
     *
     * @param pos
     *            position to check.
     * @return true if not, false if it is or we don't have ref to the adapter.
     */
    public boolean isNotSelected(final int pos) {
        // Uses the adapter given through setSortOptionsAdapter, not the one created in init.
        // Returns false until that setter is called.
        return sortOptionsAdapter == null ? false : sortOptionsAdapter.isNotSelected(pos);
    }

    public void onResume() {
        onResume(null);
    }

    public void onResume(SearchCriteria searchCriteria) {
        View sortBySpinner = findViewById(R.id.sortBySpinner);
        // The spinner is hidden only for an SEO search with no location; null criteria leaves it
        // visible.
        if (searchCriteria != null && searchCriteria.isSeoSearchWithNoLocation()) {
            sortBySpinner.setVisibility(View.GONE);
        } else {
            sortBySpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the sort options adapter from the passed in model and attaches it to the spinner.
     *
     * @param sortItemListener
     *            listener notified when a sort option is selected.
     */
    private void setUpCorrectSortValues(final AdapterView.OnItemSelectedListener sortItemListener, final SortOptionModel sortOptionModel) {

        // With a null model no adapter is attached to the spinner.
        if (sortOptionModel == null) {
            return;
        }

        final SortOptionsSpinnerAdapter adapter = new SortOptionsSpinnerAdapter(getContext(),
                R.layout.sort_by_spinner_title, sortOptionModel.getSortOptions());
        final Spinner sortBySpinner = getSortBySpinner();

        adapter.setDropDownViewResource(R.layout.sort_spinner_item);
        sortBySpinner.setAdapter(adapter);
        sortBySpinner.setOnItemSelectedListener(sortItemListener);

        sortOptionModel.setSortAdapter(adapter);
    }

    @Override
    public void setClickable(final boolean clickable) {
        super.setClickable(clickable);
        final Spinner spinner = getSortBySpinner();
        // The spinner exists only after init inflates the layout.
        if (spinner != null) {
            spinner.setClickable(clickable);
        }
    }

    /**
     * Gets the currently selected sort option held by the sort option model.
     *
     * @return the sort option.
     */
    public SortOption getSelectedSortOption() {
        return sortOptionModel.getSelectedSortOption();
    }

    /**
     * Retrieves the spinner view.
     */
    private Spinner getSortBySpinner() {
        return (Spinner)findViewById(R.id.sortBySpinner);
    }

    /**
     * Sets the adapter for displaying the sort options in the spinner.
     */
    public void setSortOptionsAdapter(SortOptionsSpinnerAdapter sortOptionsAdapter) {
        this.sortOptionsAdapter = sortOptionsAdapter;
    }

    /**
     * Designed to be used to update any state the view holds internally when a sort option is selected.
     */
    public void onSortOptionClicked(SortOrderInfo.SortOrder selectedSortOption) {
        sortOptionModel.setSelectedSortOption(selectedSortOption);
    }

    /**
     * Adds a new view that is then bound to the container within the sort option view. Uses the layout passed in
     * to do so.
     *
     * @return the inflated view
     */
    public View addExtraView(int layoutId) {
        View view = null;
        ViewGroup container = getExtrasContainer();
        if (container != null) {
            // Inflated without attaching so the container's layout params apply, then added
            // explicitly. Returns null when there is no container, for example before init.
            view = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            container.addView(view);
        }
        return view;
    }

    private ViewGroup getExtrasContainer() {
        return (ViewGroup)findViewById(R.id.extrasContainer);
    }

    public void setSortVisibility(boolean visible) {
        findViewById(R.id.sortBySpinner).setVisibility(visible ? VISIBLE : GONE);
    }
}
