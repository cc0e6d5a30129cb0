package ie.telsario.android.ui.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

/**
 * Companion to the side navigation.
 * Does some of the dirty work around how the state is maintained together with {@link GlobalNavAdapter} and
 * the Top navigation.
 */
public class GlobalNavFragment extends BaseFragment {

    protected Navigation nav;

    private GlobalNavigationStateManager stateManager;

    private static final String KEY_BADGE_COUNT = "keyBadgeCount";

    private GlobalNavAdapter adapter;

    // Components in the view
    private ListView globalNav;

    // Do state saving
    private int badgeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps nav across configuration changes, so it is built only once per
        // fragment instance.
        super.onCreate(savedInstanceState);

        // The purpose of this is we have a handy model of the labels and icons bound together.
        // Create this initially and then just hand onto it.
        setRetainInstance(true);
        nav = new Navigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_nav, container, false);

        // On restore the state manager comes back from the bundle under the key
        // onSaveInstanceState writes. Otherwise it starts from the search channel, and
        // setSelectedTopNav also resets the sub nav.
        if (savedInstanceState!= null) {
            stateManager = (GlobalNavigationStateManager) savedInstanceState.getSerializable("globalNavigationStateManager");
            badgeCount = savedInstanceState.getInt(KEY_BADGE_COUNT);
        } else {
            stateManager = new GlobalNavigationStateManager();
            stateManager.setSelectedTopNav(getApplication().getSearchManager().getSearchCriteria().getChannel());
        }

        // Get components from the view, update the state etc
        globalNav = (ListView) view.findViewById(R.id.global_nav_items);
        // Navigation only holds items for Channel.CARS, so any other channel yields a null list.
        adapter = new GlobalNavAdapter((AppCompatActivity) getActivity(), getEventBus(), stateManager,
                nav.getNavigationItems(stateManager.getSelectedTopNav()));
        globalNav.setAdapter(adapter);
        // The adapter is both data source and click handler, so clicks update the stateManager
        // this fragment saves.
        globalNav.setOnItemClickListener(adapter);

        return view;
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {

        List<SystemEvent> listenFor = new ArrayList<>();
        listenFor.add(SystemEvent.UPDATE_NAV_ROUTE);

        return listenFor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("globalNavigationStateManager", stateManager);
        outState.putInt(KEY_BADGE_COUNT, badgeCount);
    }

    /**
     * Lets selections made elsewhere move the bold highlight as well.
     */
    private void updateNavigationSelection(NavigationRoute navigationRoute) {
        stateManager.setSelectedSubNav(navigationRoute);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> arguments) {
        switch (systemEvent) {
            case UPDATE_NAV_ROUTE:
                // The route is read under NAVIGATION_ROUTE, not the NEW_NAV_ROUTE key that
                // NAV_CHANGE uses.
                updateNavigationSelection((NavigationRoute)EventBus.getParameter(EventKey.NAVIGATION_ROUTE, arguments));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        globalNav = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // nav and stateManager are released only when the fragment itself is destroyed, not when
        // its view is, matching the retained instance.
        nav = null;
        stateManager = null;
    }
}
