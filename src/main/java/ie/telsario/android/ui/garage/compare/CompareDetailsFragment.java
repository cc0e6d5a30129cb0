/*
 * Shows a ComparePage as a single-row grid of vehicle cards with a ViewPager of comparison pages.
 * The page comes from saved state if present, otherwise from the fragment arguments, both under
 * "comparePageKey". The page and the highlight flag are saved back together. Content is built on
 * each resume: the grid gets a fresh adapter, while the pager keeps an existing one. A
 * HIGHLIGHT_DIFFERENCES event toggles highlighting by replacing the pager adapter and restoring
 * the current page. Tapping a card posts LAUNCH_FULL_PAGE_AD for that advert, marked as coming
 * from compare.
 */
package ie.telsario.android.ui.garage.compare;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.image.task.GarageImageModel;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.util.AdvertUtil;
import ie.telsario.android.util.ImageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class CompareDetailsFragment extends BaseFragment {

    private ComparePage comparePage;
    private GridView grid;
    /**
     * Flipped by each HIGHLIGHT_DIFFERENCES event and passed to every new ComparePageAdapter; it
     * stays false when no state was saved.
     */
    private boolean highlight;

    /**
     * Saved-state key for the highlight flag; the page itself uses the literal "comparePageKey" in
     * both saved state and arguments.
     */
    static final String HIGHLIGHT_KEY = "highlightKey";


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compare_tech_spec_view, container, false);

        // Saved state wins over arguments, so a restored fragment keeps the page it saved.
        // Arguments are read only if no page came back.
        if (savedInstanceState != null) {
            this.comparePage = (ComparePage) savedInstanceState.getSerializable("comparePageKey");
            this.highlight = savedInstanceState.getBoolean(HIGHLIGHT_KEY, false);
        }
        if (this.comparePage == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.comparePage = (ComparePage) arguments.getSerializable("comparePageKey");
            }
        }

        this.grid = (GridView) view.findViewById(R.id.selectionGrid);
        // There is one column per advert, so the vehicles sit side by side in a single row. A
        // missing page or advert list gives zero columns.
        int numColumns = comparePage != null && comparePage.getAdverts() != null ? comparePage.getAdverts().size() : 0;
        this.grid.setNumColumns(numColumns);


        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guards the two puts so that a null bundle is skipped rather than written to.
        if (outState != null) {
            outState.putSerializable("comparePageKey", comparePage);
            outState.putBoolean(HIGHLIGHT_KEY, highlight);
        }
    }


    @Override
    protected void doResume() {
        // getView is null before the view exists or after it is destroyed, and in that case
        // displayContent does nothing.
        View rootView = getView();
        displayContent(rootView);
    }


    private void displayContent(View rootView) {
        if (rootView != null) {
            // A new adapter is set on every resume, so the grid rebinds to the current comparePage
            // each time.
            CompareAdapter adapter = new CompareAdapter(getEventBus(), getSearchCriteriaFromSearchManager());
            grid.setAdapter(adapter);
            setupPager(rootView);
        }
    }


    private void setupPager(View rootView) {

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.compare_pager);

        PagerAdapter pagerAdapter = pager.getAdapter();
        // The pager adapter is built only once per view, and later resumes reuse it. A highlight
        // change must therefore replace the adapter itself, as onEvent does.
        if (pagerAdapter == null) {

            ComparePageAdapter comparePageAdapter = new ComparePageAdapter(getChildFragmentManager(), comparePage, highlight);

            pager.setAdapter(comparePageAdapter);
        }

        // Margin
        final float pageMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // 4dp is converted to pixels for the screen density, for example 4 × 2.0 = 8.0, giving 8px
        // on a density-2.0 screen, with any fraction dropped by the int cast.
        pager.setPageMargin((int) pageMarginPx);
    }


    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return Collections.singletonList(SystemEvent.HIGHLIGHT_DIFFERENCES);
    }


    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> eventData) {
        switch (event) {
            case HIGHLIGHT_DIFFERENCES:
                // The flag flips even when there is no view, so the next pager adapter created in
                // setupPager picks up the new value.
                this.highlight = !(this.highlight);
                final View rootView = getView();
                if (rootView != null) {
                    final ViewPager comparePager = (ViewPager) rootView.findViewById(R.id.compare_pager);

                    // The position is read before the adapter is swapped and restored afterwards,
                    // so the user stays on the same page instead of the page a new adapter starts
                    // from.
                    final int currentItem = comparePager.getCurrentItem();
                    final ComparePageAdapter comparePageAdapter = new ComparePageAdapter(getChildFragmentManager(), comparePage, highlight);
                    LinkTracker.trackCompareHighlight(getEventBus());
                    comparePager.setAdapter(comparePageAdapter);
                    comparePager.setCurrentItem(currentItem);
                }
                break;
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The grid and page are dropped with the view. The next onCreateView reloads the page from
        // saved state or arguments.
        grid = null;
        comparePage = null;
    }


    @Override
    public ActionBarConfiguration getActionBarConfiguration() {

        // Shares CompareFragment's action bar setup, passing true.
        return CompareFragment.buildActionBarConfiguration(true);
    }

    /**
     * Adapter for displaying the car details
     */
    class CompareAdapter extends BaseAdapter {
        /**
         * Passed in by displayContent from the fragment's event bus; card taps post
         * LAUNCH_FULL_PAGE_AD on it.
         */
        private EventBus eventBus;
        private SearchCriteria searchCriteria;

        public CompareAdapter(EventBus eventBus, SearchCriteria searchCriteria) {
            this.eventBus = eventBus;
            this.searchCriteria = searchCriteria;
        }


        public int getCount() {
            // There is one cell per advert, matching the column count set in onCreateView, so all
            // cards sit in one row.
            return (comparePage != null && comparePage.getAdverts() != null) ? comparePage.getAdverts().size() : 0;
        }


        public Object getItem(int position) {
            return comparePage != null && comparePage.getAdverts() != null ? comparePage.getAdverts().get(position) : null;
        }


        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row is reused. The image branch below either starts a load or cancels a
            // pending one, so an earlier download does not land in this row.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                rowView = inflater.inflate(R.layout.list_item_compare, parent, false);
            }

            final FullPageAd advert = (FullPageAd) getItem(position);

            if (advert != null) {
                TextView price = (TextView) rowView.findViewById(R.id.price);
                price.setText(AdvertUtil.getAppendedPrice(advert.getPrice(), advert.getVehiclePriceExtra()));

                TextView makeAndModel = (TextView) rowView.findViewById(R.id.make_and_model);
                makeAndModel.setText(advert.getVehicleTitle());

                TextView derivative = (TextView) rowView.findViewById(R.id.derivative);
                derivative.setText("");

                ImageView imageView = (ImageView) rowView.findViewById(R.id.advert_image);
                final Resources resources = getResources();
                String imageUrl = advert.getImageUrl();

                if (StringUtils.isNotBlank(imageUrl)) {
                    // The URL is rewritten with the compare cell's pixel height and width, so the
                    // requested image fits the cell.
                    imageUrl = ImageUtil.setHeightAndWidthOnImageUrl(imageUrl, resources.getDimensionPixelSize(R.dimen.compare_height),
                            resources.getDimensionPixelSize(R.dimen.compare_width));
                    GarageImageModel imageModel = new GarageImageModel(advert.getAdvertId(), imageUrl, getApplication().getHttpClient());
                    // The bitmap is looked up through the application cache and the vehicle DAO
                    // and drawn into this row's ImageView.
                    ImageDownloadHelper.loadBitmapFromDAO(getApplication().getCache(), imageModel, getApplication().getDatabaseTableFactory().getVehicleDAO(),
                            imageView, resources, BitmapFactory.decodeResource(resources, R.id.image));
                } else {
                    ImageDownloadHelper.cancelTask(imageView);
                }

                // The listener captures this row's advert. The event carries its id, the numeric
                // id only when present, the search location, a FROM_COMPARE flag and link-tracking
                // data.
                rowView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        Map<EventKey, Object> eventData = new HashMap<EventKey, Object>();
                        eventData.put(EventKey.ADVERT_ID, advert.getAdvertId());
                        if (advert.getAdvertNumericId() != null) {
                            eventData.put(EventKey.NUMERIC_ADVERT_ID, advert.getAdvertNumericId());
                        }
                        eventData.put(EventKey.LOCATION, searchCriteria.getLocation());
                        eventData.put(EventKey.FROM_COMPARE, Boolean.TRUE);
                        eventData.put(EventKey.LINK_TRACK_DATA, LinkTracker.compareViewAd());
                        eventBus.activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_AD, eventData);
                    }
                });
            }
            else {
                // With no advert at this position, only the price text is set, to a fixed message.
                TextView price = (TextView) rowView.findViewById(R.id.price);
                price.setText("Data unavailable");
            }

            return rowView;
        }
    }
}
