/*
 * Shows one vehicle's owner reviews: a header with image, name, years, review count and overall
 * stars, a sort selector and a paged list whose rows and click handling come from subclasses.
 * Reviews are requested by firing REQUEST_OWNER_REVIEWS on the event bus and come back through
 * onEvent as OWNER_REVIEWS_RETRIEVED, and each page is appended to the adapter. The request and
 * the last result are kept in the saved Bundle, so a recreated fragment redraws from them, and
 * doResume only sends a request while no result is held. onCreateView binds the views that
 * onActivityCreated and onEvent later use, so it must run first.
 */
package ie.telsario.android.ui.fpa.ownerreviews;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.domain.fpa.ownerreviews.ReviewSortOption;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsWrapper;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.fpa.ownerreviews.adapter.OwnerReviewsListAdapter;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.ui.sort.SortOptionModel;
import ie.telsario.android.ui.sort.SortOptionView;
import ie.telsario.android.util.AdvertUtil;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.ImageUtil;
import ie.telsario.android.util.formatters.NumberFormatter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractOwnerReviewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys for the serialized request and result; subclasses write their own keys into the
     * same Bundle, so these must not clash with them.
     */
    private static final String KEY_OWNER_REVIEWS_REQUEST = "keyOwnerReviewsRequest";
    private static final String KEY_OWNER_REVIEWS_RESULT = "keyOwnerReviewsWrapper";

    /**
     * Header star ids in left-to-right order; renderStarRating treats index i as the star covering
     * ratings i*100 up to i*100+100.
     */
    private static final int[] MAIN_STARS =
            {R.id.reviewStar1, R.id.reviewStar2, R.id.reviewStar3, R.id.reviewStar4, R.id.reviewStar5};

    /**
     * English month names, built in onActivityCreated; subclasses index it with the month minus
     * one.
     */
    protected DateFormatSymbols dateFormatter;

    protected SortOptionView sortOptionView;
    protected ListView reviewsList;

    protected TextView makeModel;
    protected TextView bodyTypeYear;
    protected TextView basedOn;
    protected TextView rating;
    protected View spinner;

    /**
     * Holds every page received since the last sort change, so its list, not reviewsWrapper's, is
     * the full set on screen.
     */
    protected OwnerReviewsListAdapter ownerReviewsAdapter;
    /**
     * Latest network result; null means nothing has arrived yet, which haveReviews and doResume
     * use to decide whether to fetch.
     */
    protected OwnerReviewsWrapper reviewsWrapper;
    private View ownerReviewsView;
    /**
     * Current query; its page number and sort option are changed in place before each request.
     */
    protected OwnerReviewsRequest ownerReviewsRequest;
    private SortOptionModel sortOptionModel;
    /**
     * Index of the chosen review, reset to 0 on a sort change; the tablet subclass saves and
     * restores it.
     */
    protected int selectedPosition;

    /**
     * Restarts the query when the user picks a different sort option. The isNotSelected check
     * skips a choice equal to the current one, so re-selecting does not clear and reload the list.
     * The adapter is emptied and the page reset to 1 before the event fires, so the reply arrives
     * as a fresh first page; the list stays hidden behind the spinner until onEvent receives it.
     */
    protected AdapterView.OnItemSelectedListener sortOptionClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ReviewSortOption selectedSortOption = (ReviewSortOption) adapterView.getItemAtPosition(i);

            if (sortOptionView != null && sortOptionView.isNotSelected(i)) {
                sortOptionView.setSelectedSortOption(selectedSortOption);
                ownerReviewsRequest.setSortOption(selectedSortOption);
                ownerReviewsAdapter.clearReviews();
                ownerReviewsRequest.setPageNumber(1);
                HashMap<EventKey, Object> eventParam = new HashMap<EventKey, Object>();
                eventParam.put(EventKey.OWNER_REQUEST, ownerReviewsRequest);
                fireEvent(SystemEvent.REQUEST_OWNER_REVIEWS, eventParam);
                spinner.setVisibility(View.VISIBLE);
                ownerReviewsView.setVisibility(View.GONE);
                selectedPosition = 0;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Starts in the loading state: spinner visible and sort header hidden until displayReviews
     * reveals it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = getLayoutForFragment(inflater, container);
        makeModel = (TextView) layout.findViewById(R.id.make_and_model);
        bodyTypeYear = (TextView) layout.findViewById(R.id.body_type_and_year);
        basedOn = (TextView) layout.findViewById(R.id.number_of_reviews);
        rating = (TextView) layout.findViewById(R.id.rating);
        spinner = layout.findViewById(R.id.searchPerformSpinner);

        sortOptionView = (SortOptionView) layout.findViewById(R.id.owner_reviews_header);
        sortOptionView.setVisibility(View.GONE);
        ownerReviewsView = layout.findViewById(R.id.owner_reviews_view);

        spinner.setVisibility(View.VISIBLE);
        return layout;
    }

    /**
     * Sets reviewsList as a side effect, so an override that calls super can use reviewsList
     * straight after.
     */
    protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container) {
        View fragment = inflater.inflate(R.layout.fragment_owner_reviews, container, false);
        reviewsList = (ListView) fragment.findViewById(android.R.id.list);
        return fragment;
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> systemEvents = new ArrayList<SystemEvent>();
        systemEvents.add(SystemEvent.OWNER_REVIEWS_RETRIEVED);
        return systemEvents;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
        switch (event) {
            case OWNER_REVIEWS_RETRIEVED:
                // Both flags are read before reviewsWrapper is replaced. isFirstLoad is true only
                // when no result was held, so the header is filled once. scrollToTop is true when
                // a result exists but the adapter has under two rows, as after a sort change
                // empties it; the list then jumps back to the top once the new page is added.
                boolean isFirstLoad = !haveReviews();
                boolean scrollToTop = haveReviews() && ownerReviewsAdapter.getCount() < 2;

                reviewsWrapper = (OwnerReviewsWrapper) params.get(EventKey.NETWORK_RESULT);
                // A null result shows a message and removes this fragment; the spinner is still
                // hidden below.
                if (reviewsWrapper == null) {
                    AndroidUtils.displayPopUpMessage(getActivity(), "Sorry we could not retrieve reviews for this vehicle - please try again later", true);
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                } else {
                    if (isFirstLoad) {
                        populateHeaderInfo();
                    }
                    displayReviews();

                    sortOptionView.setTotalCount(reviewsWrapper.getReviewCount());
                    // Only a page numbered 1 or less calls setUpFirstReview, so loading later
                    // pages leaves the chosen review alone.
                    if (reviewsWrapper.getPageNumber() <= 1) {
                        setUpFirstReview(ownerReviewsAdapter.getItem(0));
                    }
                    if (scrollToTop) {
                        reviewsList.setSelectionFromTop(0, 0);
                    }
                }
                spinner.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Hook given the first row of a first page, which can be null when the adapter is empty; it
     * does nothing here.
     */
    protected void setUpFirstReview(OwnerReview item) {

    }

    protected boolean haveReviews() {
        return reviewsWrapper != null;
    }

    protected void populateHeaderInfo() {
        if (StringUtils.isNotBlank(reviewsWrapper.getImageUrl())) {
            View fragmentView = getView();
            if (fragmentView != null) {
                ImageView imageView = (ImageView) fragmentView.findViewById(R.id.car_image);
                int width = getResources().getDimensionPixelSize(R.dimen.owner_reviews_vehicle_image_width);
                int height = getResources().getDimensionPixelSize(R.dimen.owner_reviews_vehicle_image_height);
                String imageUrl = ImageUtil.setHeightAndWidthOnImageUrl(reviewsWrapper.getImageUrl(), height, width);
                String imageUrlValue = "http://" + imageUrl;
                ImageModel imageModel = new ImageModel(imageUrlValue, getApplication().getHttpClient(), AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                ImageDownloadHelper.loadBitmap(getApplication().getCache(), imageModel, imageView, getApplication().getResources(), BitmapFactory.decodeResource(getActivity().getResources(), R.id.search_result_cell_image));
            }
        }

        makeModel.setText(reviewsWrapper.getMake() + " " + reviewsWrapper.getModel());
        String yearString = reviewsWrapper.getDiscontinueYear() == null ? "on" : reviewsWrapper.getDiscontinueYear();
        bodyTypeYear.setText(reviewsWrapper.getBodyType() + " " + reviewsWrapper.getIntroductionYear() + " - " + yearString);
        int reviewCount = reviewsWrapper.getReviewCount();
        String ratingReviews = getResources().getQuantityString(R.plurals.ownerReviewsCount, reviewCount, AdvertUtil.formatNumber(reviewCount));
        basedOn.setText(ratingReviews);
        // The overall rating uses renderStarRating's scale of 100 per star, so 340 shows three
        // full stars and a half star.
        OwnerReviewsHelper.renderStarRating(reviewsWrapper.getOverallRating(), getMainStars(), R.drawable.ic_main_full_star, R.drawable.ic_main_half_star, R.drawable.ic_main_grey_star);
        String ratingText = NumberFormatter.formatReviewRating(reviewsWrapper.getOverallRating());
        rating.setText(ratingText);
    }

    /**
     * When the view is gone, the slots stay null.
     */
    private ImageView[] getMainStars() {
        View fragmentView = getView();
        final ImageView[] stars = new ImageView[MAIN_STARS.length];
        if (fragmentView != null) {
            for (int i = 0; i < MAIN_STARS.length; i++) {
                stars[i] = (ImageView) fragmentView.findViewById(MAIN_STARS[i]);
            }
        }
        return stars;
    }

    /**
     * Appends the wrapper's reviews, so each page adds to those already shown, then reveals the
     * list and sort header and hides the spinner. Does nothing unless both a result and an adapter
     * exist.
     */
    protected void displayReviews() {
        if (haveReviews() && (ownerReviewsAdapter != null)) {
            List<OwnerReview> reviews = reviewsWrapper.getOwnerReviews();
            ownerReviewsAdapter.addReviews(reviews);
            ownerReviewsAdapter.displayFooterPosition(reviewsWrapper);
            ownerReviewsAdapter.notifyDataSetChanged();
            ownerReviewsView.setVisibility(View.VISIBLE);
            sortOptionView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * A saved request and result take priority; otherwise the request is built from the keyMake,
     * keyModel and keyGenerationId arguments. The adapter is made only after this because
     * getAdapter implementations pass ownerReviewsRequest in, and setSelectedSortOption below
     * reads it, so one of the two sources must supply it. A restored result is drawn at once: its
     * list holds every page saved by onSaveInstanceState, so one call refills the new, empty
     * adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateFormatter = new DateFormatSymbols(Locale.ENGLISH);
        if (savedInstanceState != null) {
            this.ownerReviewsRequest = (OwnerReviewsRequest) savedInstanceState.getSerializable(KEY_OWNER_REVIEWS_REQUEST);
            this.reviewsWrapper = (OwnerReviewsWrapper) savedInstanceState.getSerializable(KEY_OWNER_REVIEWS_RESULT);
        }

        if (ownerReviewsRequest == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                String make = arguments.getString("keyMake");
                String model = arguments.getString("keyModel");
                String generationId = arguments.getString("keyGenerationId");
                ownerReviewsRequest = createRequest(make, model, generationId);
            }
        }
        sortOptionModel = new SortOptionModel(null, ReviewSortOption.values(), R.plurals.reviews);
        ownerReviewsAdapter = getAdapter();
        sortOptionView.init(sortOptionModel, sortOptionClickListener);
        sortOptionView.setSortOptionsAdapter(sortOptionModel.getSortAdapter());
        // Only a sort view with no choice yet takes it from the request, keeping view and request
        // in agreement.
        if (sortOptionView.getSelectedSortOption() == null) {
            sortOptionView.setSelectedSortOption(ownerReviewsRequest.getSortOption());
        }

        reviewsList.setAdapter(ownerReviewsAdapter);
        reviewsList.setOnItemClickListener(this);
        if (haveReviews()) {
            populateHeaderInfo();
            displayReviews();
            sortOptionView.setTotalCount(reviewsWrapper.getReviewCount());
        }
    }

    protected abstract OwnerReviewsListAdapter getAdapter();

    /**
     * Fetches only when no result is held, so resuming after a restore or with reviews loaded
     * sends no request.
     */
    @Override
    protected void doResume() {
        if (reviewsWrapper == null) {
            fireEvent(SystemEvent.REQUEST_OWNER_REVIEWS, EventBus.createEventParam(EventKey.OWNER_REQUEST, ownerReviewsRequest));
        }
    }

    /**
     * The result on its own holds only the last page received, so its list is first replaced with
     * all the adapter's reviews; onActivityCreated then shows the full list on restore. Nothing
     * goes under the result key until a result exists.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putSerializable(KEY_OWNER_REVIEWS_REQUEST, ownerReviewsRequest);
            if (reviewsWrapper != null) {
                if (ownerReviewsAdapter != null) {
                    reviewsWrapper.setOwnerReviews(ownerReviewsAdapter.getOwnerReviews());
                }
                savedInstanceState.putSerializable(KEY_OWNER_REVIEWS_RESULT, reviewsWrapper);
            }
        }
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        return new ActionBarConfiguration();
    }

    /**
     * Default query: sorted by usefulness, descending, starting at page 1.
     */
    protected OwnerReviewsRequest createRequest(String make, String model, String generationId) {
        return new OwnerReviewsRequest(make, model, generationId, ReviewSortOption.USEFULNESS_DESC, 1);
    }

    @Override
    public void onDestroyView() {
        // Views and view-bound objects are dropped so they are not kept after the view is gone;
        // the request and result stay for a later view.
        super.onDestroyView();
        if (reviewsWrapper != null && ownerReviewsAdapter != null) {
            // Keep every loaded page so a recreated view or saved state holds the whole list.
            reviewsWrapper.setOwnerReviews(ownerReviewsAdapter.getOwnerReviews());
        }
        sortOptionView = null;
        reviewsList = null;
        makeModel = null;
        bodyTypeYear = null;
        basedOn = null;
        rating = null;
        spinner = null;
        ownerReviewsView = null;
        sortOptionModel = null;
        ownerReviewsAdapter = null;
    }
}
