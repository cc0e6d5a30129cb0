/*
 * Shows the landing screen with a search button and a valuation button. Each click fires a system
 * event carrying link-tracking data. On every resume it shows the search button only to a
 * logged-in user. It also applies the actionBarVisible flag to the host's action bar; the flag is
 * forced false when a user is logged in and is saved and restored across recreation.
 */
package ie.telsario.android.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.activity.BaseEventActivity;
import ie.telsario.android.util.MediaUtil;

import merlin.search.android.R;

public class LandingFragment extends BaseFragment {

    private static final String SHOW_ACTION_BAR_KEY = "keyActionBarVisible";

    private Button searchForCars;

    /**
     * Starts false. It is read back from the saved bundle in onCreateView and forced false in
     * showView when a user is logged in.
     */
    private boolean actionBarVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_landing, container, false);
        setupView(view);

        // Read after setupView; without a bundle the flag keeps its current value.
        if (savedInstanceState != null) {
            this.actionBarVisible = savedInstanceState.getBoolean(SHOW_ACTION_BAR_KEY, false);
        }

        return view;
    }

    @Override
    protected void doResume() {
        // Re-checked on every resume, so a login made on another screen updates the buttons and
        // action bar on return.
        showView(userIsLoggedIn());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreateView reads back.
        if (outState != null) {
            outState.putBoolean(SHOW_ACTION_BAR_KEY, actionBarVisible);
        }
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        return new ActionBarConfiguration();
    }

    /**
     * Builds a listener that fires LAUNCH_SIGN_IN_ACTIVITY with the landing sign-in tracking data.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireEvent(SystemEvent.LAUNCH_SIGN_IN_ACTIVITY, EventBus.createEventParam(EventKey.LINK_TRACK_DATA, LinkTracker.landingSignInOrRegister()));
            }
        };
    }

    /**
     * Logged in: the action bar is hidden and search is shown. Logged out: search is hidden, and
     * the action bar follows the current flag, which a restored true turns on.
     */
    private void showView(boolean isUserLoggedIn) {
        if (isUserLoggedIn) {
            actionBarVisible = false; //Hide actionbar
            searchForCars.setVisibility(View.VISIBLE);
        } else {
            searchForCars.setVisibility(View.GONE);
        }

        showActionBar(actionBarVisible);
    }

    private void setupView(View view) {
        searchForCars = view.findViewById(R.id.searchForCars);
        searchForCars.setOnClickListener(startSearchClickListener);

        Button startValuationButton = view.findViewById(R.id.start_valuation);
        startValuationButton.setOnClickListener(startValuationClickListener);

        MediaUtil.setBackground(view, R.drawable.landing_screen_background, R.id.landing_page_background);
    }

    private void showActionBar(boolean visibility) {
        // getActivity is null once the fragment is detached, so the visibility change is then
        // skipped. The cast expects a BaseEventActivity host.
        BaseEventActivity baseEventActivity = (BaseEventActivity) getActivity();

        if (baseEventActivity != null) {
            baseEventActivity.setActionBarVisibility(visibility);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the button reference once its view hierarchy is destroyed.
        searchForCars = null;
    }

    /**
     * Opens the search form with the start-search tracking data.
     */
    private View.OnClickListener startSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fireEvent(SystemEvent.OPEN_SEARCH_FORM, EventBus.createEventParam(EventKey.LINK_TRACK_DATA, LinkTracker.landingStartYourSearch()));
        }
    };

    /**
     * Launches the add-valuation flow with the start-valuation tracking data.
     */
    private View.OnClickListener startValuationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fireEvent(SystemEvent.LAUNCH_ADD_VALUATION, EventBus.createEventParam(EventKey.LINK_TRACK_DATA, LinkTracker.startYourValuation()));
        }
    };

}
