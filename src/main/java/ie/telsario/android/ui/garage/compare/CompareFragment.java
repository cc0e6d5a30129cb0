/*
 * Shows a vehicle comparison screen with three tabs (details, images and map) and keeps one tab's
 * child fragment at a time in the compare container. The vehicle list comes from the launching
 * activity's intent extras or from setComparableVehicles. When no model exists yet, doResume calls
 * onEvent directly with a COMPARISON_RETRIEVED payload, and that handler builds a CompareModel
 * from the network page or, failing that, from the local list. addFragment removes the previous
 * child, gives the new one the page and model as arguments, and returns true only when the tab
 * really changed, which decides whether tracking runs. Owner-review events open a full-screen
 * reviews fragment and stop child launches while it is showing.
 */
package ie.telsario.android.ui.garage.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.garage.utility.ComparePageBuilder;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.fpa.ownerreviews.PhoneOwnerReviewsFragment;
import ie.telsario.android.ui.fpa.ownerreviews.TabletOwnerReviewsFragment;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class CompareFragment extends BaseFragment {
    /** This is the key for the {@link ComparePage} in the child fragment arguments */
    public static final String COMPARE_PAGE_KEY ="comparePageKey";
    /**
     * Key used both for the saved instance state and for the arguments handed to child fragments.
     */
    public static final String COMPARE_MODEL_KEY = "compareModelKey";
    /**
     * Key under which the current tab is saved so that it can be restored when the fragment is
     * recreated.
     */
    public static final String COMPARE_VIEW_KEY = "compareViewKey";
    /**
     * Vehicles to compare. The page is built from them when no network result arrives, and track
     * reports the first vehicle's channel and the size of the list.
     */
    private List<ComparableVehicle> comparableVehicles;
    /**
     * Null until a comparison page is handled; while it is null, doResume starts retrieval and
     * addFragment does nothing and returns false.
     */
    private CompareModel compareModel;
    /**
     * Child currently shown in the container; addFragment compares its class with the chosen tab
     * so that choosing the active tab again changes nothing.
     */
    private BaseFragment activeFragment;
    /**
     * True while the owner reviews screen is open; switchCompareView skips launching children into
     * the container while it is set, and it is saved across recreation.
     */
    private boolean ownerReviewsVisible;

    enum CompareView {
        DETAILS,
        IMAGES,
        MAP
    }




    /**
     * Tab that doResume shows again when a model already exists; it starts on DETAILS and changes
     * only when addFragment actually switches.
     */
    private CompareView compareView = CompareView.DETAILS;


    /**
     * Tracks a page view only when addFragment reports a real switch, so tapping the tab that is
     * already active sends nothing.
     */
    private View.OnClickListener compareDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final CompareView selectedView = CompareView.DETAILS;

            if(addFragment(selectedView)){
                track(selectedView);
            }

        }
    };

    private View.OnClickListener compareImagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final CompareView selectedView = CompareView.IMAGES;

            if(addFragment(selectedView)){
                track(selectedView);
            }

        }
    };

    /**
     * Checks Google Play availability again at tap time, even though updateControls only attaches
     * this listener when Play was available.
     */
    private View.OnClickListener compareMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(getApplication().isGooglePlayAvailable()) {
                final CompareView selectedView = CompareView.MAP;

                if (addFragment(selectedView)) {
                    track(selectedView);
                }

            }
        }
    };




    /**
     * Restores the model, tab and owner-review flag from saved state so that doResume can show the
     * screen again without rebuilding the comparison.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent launchIntent = getActivity().getIntent();

        if(launchIntent != null){
            final Bundle intentBundle = launchIntent.getExtras();

            // The null check lets a list set earlier through setComparableVehicles take precedence
            // over the intent's "compareListKey" extra.
            if(intentBundle != null && comparableVehicles == null) {
                comparableVehicles = (List<ComparableVehicle>) intentBundle.getSerializable("compareListKey");
            }
        }
        
        if(savedInstanceState != null) {
            compareModel = (CompareModel) savedInstanceState.getSerializable(COMPARE_MODEL_KEY);
            compareView = (CompareView) savedInstanceState.getSerializable(COMPARE_VIEW_KEY);
            ownerReviewsVisible = savedInstanceState.getBoolean("keyOwnerReviews");
        }
    }

    /**
     * Set the list of {@link ComparableVehicle}'s to compare
     * @param comparableVehicles the vehicles to compare
     */
    public void setComparableVehicles(final List<ComparableVehicle> comparableVehicles){
        this.comparableVehicles = comparableVehicles;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_compare, container, false);
    }





    /**
     * Without a model this starts the comparison from the vehicle list, adding the search location
     * when the search manager has criteria; with a restored model it shows the remembered tab
     * again and rewires the buttons.
     */
    @Override
    protected void doResume() {
        if(compareModel == null) {
            final Map<EventKey, Object> params = EventBus.createEventParam(EventKey.COMPARE_VEHICLES, comparableVehicles);
            final SearchCriteria searchCriteria = getSearchCriteriaFromSearchManager();

            if (searchCriteria != null) {
                params.put(EventKey.LOCATION, searchCriteria.getLocation());
            }

            onEvent(SystemEvent.COMPARISON_RETRIEVED, params);
        } else {
            addFragment(compareView);
            updateControls();
        }
    }

    /**
     * The three events that are delivered to onEvent.
     */
    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return Arrays.asList(SystemEvent.COMPARISON_RETRIEVED,
                SystemEvent.OPEN_OWNER_REVIEWS,
        SystemEvent.OWNER_REVIEWS_CLOSED);
    }

    @Override
    public void onEvent(final SystemEvent event, final Map<EventKey, Object> data) {
        switch (event) {
            case COMPARISON_RETRIEVED:
                // A network error takes precedence: its text is shown in a popup and no page is
                // built.
                if(data.containsKey(EventKey.NETWORK_ERROR)) {
                    final String title = (String) data.get(EventKey.NETWORK_ERROR);
                    AndroidUtils.displayPopUpMessage(getActivity(), title, true);
                } else {
                    ComparePage comparePage = (ComparePage) data.get(EventKey.NETWORK_RESULT);

                    if (comparePage == null) {
                        // no network result, so build the page from the local list of vehicles
                        if(comparableVehicles  != null) {
                            comparePage = new ComparePageBuilder().buildComparePage(comparableVehicles);
                        }

                    }

                    // update views accordingly
                    if (comparePage != null) {
                        // If neither source gives a page (no network result and no vehicle list),
                        // the screen is left unchanged.
                        handleRetrievedVehicles(comparePage);
                    }
                }

                break;
            case OPEN_OWNER_REVIEWS:
                launchOwnerReviewsFragment(data);
                break;
            case OWNER_REVIEWS_CLOSED:
                ownerReviewsVisible = false;
                break;
        }
    }

    /**
     * Passes the make, model and generation id from the event to a tablet or phone reviews
     * fragment, chosen by the isTablet resource, and launches it full screen.
     */
    private void launchOwnerReviewsFragment(final Map<EventKey, Object> data) {
        //set args for the owner reviews screen
        final Bundle args = new Bundle();
        args.putString("keyMake", (String) data.get(EventKey.MAKE));
        args.putString("keyModel", (String) data.get(EventKey.MODEL));
        args.putString("keyGenerationId", (String) data.get(EventKey.GENERATION_ID));

        Fragment fragment;

        if (getResources().getBoolean(R.bool.isTablet)) {
            fragment = new TabletOwnerReviewsFragment();
        } else {
            fragment = new PhoneOwnerReviewsFragment();
        }
        fragment.setArguments(args);
        FragmentHelper.launchFragmentFullScreen(getFragmentManager(), fragment, true);

        // Set after the launch so that switchCompareView leaves the container alone until
        // OWNER_REVIEWS_CLOSED clears the flag.
        ownerReviewsVisible = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(COMPARE_MODEL_KEY,compareModel);
        outState.putSerializable(COMPARE_VIEW_KEY,compareView);
        outState.putBoolean("keyOwnerReviews", ownerReviewsVisible);
    }


    /**
     *
     * @param enableCompareOverflow set this value to true if the compare overflow menu should be enabled
     * @return the {@link ActionBarConfiguration}
     */
    public static ActionBarConfiguration  buildActionBarConfiguration(final boolean enableCompareOverflow){
        // Shared by the child fragments, which call it with false so that the compare overflow
        // menu is off.
        final ActionBarConfiguration actionBarConfiguration = new ActionBarConfiguration();
        actionBarConfiguration.compareOverflowEnabled = enableCompareOverflow;
        return actionBarConfiguration;
    }

    /**
     * Sends nothing for a null or empty list. Otherwise it reports the tab with the first
     * vehicle's channel and the list size; for example, three vehicles give a size of 3.
     */
    private void track(final CompareView tabSelected){
        if(comparableVehicles != null && !comparableVehicles.isEmpty()) {
            final Channel channel = comparableVehicles.get(0).getChannel();
            final int size = comparableVehicles.size();
            final EventBus eventBus = getEventBus();

            switch (tabSelected) {

                case DETAILS:
                    PageTracker.trackCompare(eventBus,channel,size);
                    break;
                case MAP:
                    PageTracker.trackCompareMap(eventBus,channel,size);
                    break;
                case IMAGES:
                    PageTracker.trackCompareImages(eventBus,channel,size);
                    break;
            }
        }
    }

    /**
     * Add the fragment and update the views appropriately
     * @param viewId the {@link CompareView} to determine which fragment view to add
     */
    private boolean addFragment(final CompareView viewId) {
        // Returns false when there is no model or when the chosen tab's class already matches
        // activeFragment. Otherwise it records the tab, removes the old child, gets the new one
        // through FragmentHelper.findFragment, shows it and hides the loading spinner.
        if (compareModel != null) {

            final Class<? extends Fragment> fragmentClass;

            switch (viewId) {
                case DETAILS:
                    fragmentClass = CompareDetailsFragment.class;
                    break;
                case IMAGES:
                    fragmentClass = CompareImageViewFragment.class;
                    break;
                case MAP:
                    fragmentClass = CompareMapFragment.class;
                    break;
                default:
                    fragmentClass = CompareDetailsFragment.class;
            }

            // isInstance returns false for a null activeFragment, so the first call after the view
            // is created always switches.
            final boolean fragmentNotAlreadyActive = !fragmentClass.isInstance(activeFragment);

            if (fragmentNotAlreadyActive) {
                compareView = viewId;
                FragmentHelper.removeFragment(getFragmentManager(), activeFragment);
                activeFragment = (BaseFragment) FragmentHelper.findFragment(getFragmentManager(), fragmentClass);
                switchCompareView(activeFragment);
                final View view = getView();
                if (view != null) {
                    view.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
                }


                return true;

            }
        }

        return false;
    }

    /**
     * Arguments are set only when the fragment has none, so a fragment that already carries
     * arguments keeps the page and model it was first given.
     */
    private void switchCompareView(Fragment fragment) {
        // check the fragment has an arguments bundle
        if(fragment.getArguments() == null) {
            final Bundle arguments = new Bundle();
            arguments.putSerializable(COMPARE_PAGE_KEY, compareModel.getComparePage());
            arguments.putSerializable(COMPARE_MODEL_KEY, compareModel);
            fragment.setArguments(arguments);
        }

        // While owner reviews are open, the child becomes activeFragment but is not launched into
        // the container.
        if(!ownerReviewsVisible){
            FragmentHelper.launchFragmentInContainer(getFragmentManager(), fragment, R.id.compare_container, true, false);
        }
    }

    /**
     * Replaces any earlier model, wires the buttons and then shows the details tab; the switch
     * happens only if details is not already active.
     */
    private void handleRetrievedVehicles(final ComparePage comparePage) {
        compareModel = new CompareModel(comparePage);

        updateControls();
        addFragment(CompareView.DETAILS);
    }

    /**
     * Updates the views based on the compare model state of the {@link #compareModel} variable
     */
    private void updateControls() {
        final View rootView = getView();

        // Does nothing until both the view and the model exist, so it only takes effect once a
        // comparison has been built.
        if(rootView != null && compareModel != null){
            //first button is always active to display the compare list and should always call onClick
            final View compareDetailsView = rootView.findViewById(R.id.compare_details_button);
            compareDetailsView.setOnClickListener(compareDetailsClickListener);

            //image button is only enabled if images exist if not, i.e. it will change the background color
            final View compareImagesButton = rootView.findViewById(R.id.compare_images_button);
            //check if images exist
            if(compareModel.hasAdvertImages()) {
                //add click listener
                compareImagesButton.setOnClickListener(compareImagesClickListener);
            }else{
                //otherwise, remove the background so the button acts as disabled
                compareImagesButton.setBackground(null);
                // A disabled button keeps no click listener, so taps do nothing, and an alpha of
                // 0.25 dims it.
                compareImagesButton.setAlpha(0.25f);
            }

            //check there is a location to display
            final View compareMapBtn = rootView.findViewById(R.id.compare_map_button);
            // The map tab is enabled only when Google Play is available and the model has at least
            // one marker to show.
            if(getApplication().isGooglePlayAvailable() && !compareModel.getCompareMarkersToDisplay().isEmpty()){
                //add click listener
                compareMapBtn.setOnClickListener(compareMapClickListener);
            }else{
                //otherwise, remove the background so the button acts as disabled
                compareMapBtn.setBackground(null);
                compareMapBtn.setAlpha(0.25f);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the model makes the next doResume rebuild the comparison from
        // comparableVehicles and show the details view. The page shown in this view's container
        // goes with it, so that the next comparison gets a new one.
        compareModel = null;
        compareView = null;
        // isRemoving is true only when the fragment is leaving for good, so the child is removed
        // then but left alone when only the view is recreated.
        if (isRemoving()) {
            FragmentHelper.removeFragment(getFragmentManager(), activeFragment);
        }
        activeFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the vehicle list and the listeners once the fragment itself is destroyed.
        comparableVehicles = null;
        compareDetailsClickListener = null;
        compareImagesClickListener = null;
        compareMapClickListener = null;
    }



}
