/*
 * Feeds a list of navigation items into a list view and turns taps on them into event bus events.
 * getView builds a fresh row for each position through NavItemBinder and bolds the row whose route
 * matches the selected sub-nav held by the state manager. The fragment that creates this adapter
 * holds the same state manager. onItemClick ignores title rows. For any other row it publishes
 * either a dedicated launch event or a NAV_CHANGE carrying the route, passes the route to
 * NavigationHelper with the activity's fragment manager, records the route as selected, redraws
 * the list and updates the action bar.
 */
package ie.telsario.android.ui.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.activity.BaseEventActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for binding navigation model to the view and listening to user actions.
 */
public class GlobalNavAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private EventBus eventBus;
    private GlobalNavigationStateManager stateManager;
    private List<GlobalNavigationItem> navItems;

    private LayoutInflater inflater;
    private NavItemBinder binder;
    private BaseEventActivity parentActivity;

    public GlobalNavAdapter(AppCompatActivity context, EventBus eventBus,
                            GlobalNavigationStateManager stateManager, List<GlobalNavigationItem> navItems) {
        this.eventBus = eventBus;
        this.stateManager = stateManager;
        this.navItems = navItems;
        inflater = LayoutInflater.from(context);
        binder = new NavItemBinder();
        // The cast requires the context to be a BaseEventActivity; any other AppCompatActivity
        // throws ClassCastException here.
        parentActivity = (BaseEventActivity) context;
    }

    @Override
    public int getCount() {
        return navItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id given to onItemClick carries nothing and rows are told
        // apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlobalNavigationItem item = (GlobalNavigationItem) getItem(position);
        NavigationRoute navigationRoute = item.getNavigationRoute();
        // A new view is inflated on every call and convertView is not reused; the binder picks a
        // title or sub-nav layout per route and reads the unread valuation count while inflating,
        // so each redraw refreshes the badge.
        View view = binder.inflate(inflater, navigationRoute);
        // Reads back the view holder that inflate stored as the tag; the highlight compares routes
        // by identity, which holds for enum constants.
        binder.bind((NavItemViewHolder)view.getTag(), item, navigationRoute == stateManager.getSelectedSubNav());
        return view;
    }

    /* *******************
       Selection handling
      ********************/

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        GlobalNavigationItem item = (GlobalNavigationItem)getItem(position);

        // decide what to do with the selection
        NavigationRoute navigationRoute = item.getNavigationRoute();

        // Title rows are headings, so tapping one publishes nothing and leaves the selection
        // unchanged.
        if (!navigationRoute.isTitle()) {
            switch (navigationRoute) {
                case VPC:
                    eventBus.activateSystemEvent(SystemEvent.OPEN_VPC_PAGE);
                    break;
                case ASK_TELSARIO:
                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_ASK_TELSARIO);
                    break;
                case EXPERT_REVIEWS:
                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_EXPERT_REVIEWS);
                    break;
                case LICENSES:
                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_LICENSES);
                    break;
                case MOTORING_ADVICE:
                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_MOTORING_ADVICE);
                    break;
                // Routes with no dedicated event, such as SEARCH_CARS or SAVED_CAR_SEARCHES, go
                // out as NAV_CHANGE with the route under NEW_NAV_ROUTE, which GlobalNavManager
                // turns into a page event.
                default:
                    Map<EventKey, Object> params = new HashMap<>();
                    params.put(EventKey.NEW_NAV_ROUTE, navigationRoute);
                    eventBus.activateSystemEvent(SystemEvent.NAV_CHANGE, params);
                    break;
            }
            // Runs for every non-title route after its event is published, including the routes
            // handled by the cases above.
            NavigationHelper.Companion.handleNavRouteSelection(parentActivity.getSupportFragmentManager(), navigationRoute);
            stateManager.setSelectedSubNav(navigationRoute);
            // Needed after changing the selection so that getView runs again and the bold
            // highlight moves to the new row.
            notifyDataSetChanged();

            parentActivity.updateActionBarConfiguration(false);
        }
    }

}
