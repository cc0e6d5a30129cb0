/*
 * Shows an image gallery for each compared advert, using up to four fixed slots in GALLERY_ITEMS;
 * each slot holds the ids of its container, title, indicator row and pager. The page comes from
 * the arguments that CompareFragment sets. onViewCreated walks the adverts in order, pairing
 * advert i with slot i, and populateGallery binds a new pager adapter for each slot. The selected
 * image of each pager is saved as a list of integers and used as the starting page when the
 * fragment is recreated.
 */
package ie.telsario.android.ui.garage.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.fpa.AdvertGalleryPageAdapter;
import ie.telsario.android.ui.fpa.FullPageAdvertHelperKt;
import ie.telsario.android.ui.fpa.gallery.PagerContainer;
import ie.telsario.android.ui.pager.GalleryItem;
import ie.telsario.android.ui.pager.PageChangedListener;
import ie.telsario.android.util.MemoryHelper;

import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

/**
 * The Compare image view fragment
 * This fragment is responsible for displaying the image gallery of each compared vehicle
 */
public class CompareImageViewFragment extends BaseFragment {

    private static final String KEY_SELECTED_INDEXES = "keySelectedIndexes";
    /**
     * Slot i serves advert i; the list is static and filled once when the class loads.
     */
    private static final List<GalleryItem> GALLERY_ITEMS = new ArrayList<>();

    /** The {@link ComparePage} holding the adverts being compared */
    private ComparePage comparePage;

    static {
        GALLERY_ITEMS.add(new GalleryItem(R.id.vehicle_one, R.id.vehicle_one_title, R.id.vehicle_one_indicator_container, R.id.compare_vehicle_one_pager));
        GALLERY_ITEMS.add(new GalleryItem(R.id.vehicle_two, R.id.vehicle_two_title, R.id.vehicle_two_indicator_container, R.id.compare_vehicle_two_pager));
        GALLERY_ITEMS.add(new GalleryItem(R.id.vehicle_three, R.id.vehicle_three_title, R.id.vehicle_three_indicator_container, R.id.compare_vehicle_three_pager));
        GALLERY_ITEMS.add(new GalleryItem(R.id.vehicle_four, R.id.vehicle_four_title, R.id.vehicle_four_indicator_container, R.id.compare_vehicle_four_pager));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if(arguments != null){
            // read the compare page from the arguments
            comparePage = (ComparePage) arguments.get(CompareFragment.COMPARE_PAGE_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compare_image_view, container, false);

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if the app is returning from sleep populate selected list from bundle
        final List<Integer> selectedList = savedInstanceState != null ? savedInstanceState.getIntegerArrayList(KEY_SELECTED_INDEXES) : null;
        final List<FullPageAd> adverts = comparePage.getAdverts();

        for(int i = 0; i < adverts.size(); i++) {
            final FullPageAd fullPageAdvert = adverts.get(i);
            final GalleryItem galleryItem = GALLERY_ITEMS.get(i);

            populateGallery(fullPageAdvert
                    , galleryItem.getVehicleContainer()
                    , galleryItem.getIndicatorContainerId()
                    , galleryItem.getPagerContainerId()
                    , galleryItem.getTitleId()
                    , selectedList != null ? selectedList.get(i) : 0);
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads each pager adapter's selection back out of the view, one entry per advert in
        // order, and saves nothing when there is no page or view.
        if(outState != null && comparePage != null && getView() != null) {
            final List<Integer> selectedList = new ArrayList<>();

            for (int i = 0; i < comparePage.getAdverts().size(); i++) {
                final GalleryItem galleryItem = GALLERY_ITEMS.get(i);
                final int pagerContainerId = galleryItem.getPagerContainerId();
                final View view = getView();

                if(view != null) {
                    selectedList.add(((AdvertGalleryPageAdapter) ((PagerContainer) view.findViewById(pagerContainerId)).getViewPager().getAdapter()).getSelected());
                }
            }

            // putIntegerArrayList needs an ArrayList, and the list was created as one, so the cast
            // holds.
            outState.putIntegerArrayList(KEY_SELECTED_INDEXES, (ArrayList<Integer>) selectedList);
        }
    }

    /**
     * Always sets the slot's title. Only when the container, indicator row and pager are all found
     * does it make the slot visible and bind a new adapter.
     */
    private void populateGallery(
            final FullPageAd fullPageAdvert
            , final int vehicleContainer
            , final int indicatorId
            , final int pagerId
            , final int titleId
            , final int selectedPosition){

        final View rootView = getView();
        if(rootView != null) {
            final LinearLayout indicatorLayout = (LinearLayout) rootView.findViewById(indicatorId);
            final PagerContainer pagerContainer = (PagerContainer) rootView.findViewById(pagerId);
            final View comparePageAdvert = findViewById(vehicleContainer);
            final TextView titleTextView = (TextView) rootView.findViewById(titleId);
            titleTextView.setText(fullPageAdvert.getVehicleTitle());


            if (comparePageAdvert != null && indicatorLayout != null && pagerContainer != null) {

                final AdvertGalleryPageAdapter galleryAdapter = new AdvertGalleryPageAdapter(getActivity()
                        , getApplication().getHttpClient()
                        , getApplication().getCache());

                final List<String> imageURLs = new ArrayList<>();
                final List<String> advertDetailsImageURLs = fullPageAdvert.getImages();

                comparePageAdvert.setVisibility(View.VISIBLE);

                // An advert with null or empty images gets the single placeholder entry "NoImage",
                // so the pager still shows one page and one indicator.
                if (advertDetailsImageURLs == null || advertDetailsImageURLs.size() == 0) {
                    imageURLs.add("NoImage");
                } else {
                    imageURLs.addAll(advertDetailsImageURLs);
                }

                galleryAdapter.setImageList(imageURLs);
                // The channel is always CARS here, whatever channel the advert belongs to.
                galleryAdapter.setChannel(Channel.CARS);
                galleryAdapter.notifyDataSetChanged();

                final ViewPager viewPager = pagerContainer.getViewPager();
                // Keeps the adapter's selection in step with swipes, which is what
                // onSaveInstanceState later reads.
                viewPager.addOnPageChangeListener(new PageChangedListener() {

                    @Override
                    public void onPageSelected(final int selectedPosition) {
                        // set the selected position
                        galleryAdapter.setSelectedPosition(selectedPosition);
                    }
                });

                viewPager.setAdapter(galleryAdapter);
                // Inflates one indicator per image URL from view_compare_indicator into the slot's
                // indicator row.
                galleryAdapter.setIndicatorList(FullPageAdvertHelperKt.getIndicators(getActivity(), indicatorLayout, R.layout.view_compare_indicator, imageURLs.size()));

                viewPager.setOffscreenPageLimit(MemoryHelper.MEMORY_STRATEGY.getPagerOffPageLimit());
                viewPager.setClipChildren(false);
                // Applied after setAdapter, because ViewPager ignores setCurrentItem while it has
                // no adapter.
                viewPager.setCurrentItem(selectedPosition);
            }
        }
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
       return CompareFragment.buildActionBarConfiguration(false);
    }
}
