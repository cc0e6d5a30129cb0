/*
 * Runs the app's main screen: a bottom navigation bar whose tabs swap fragments through
 * NavigationHelper, plus a subscriber that reacts to the SystemEvent values listed in
 * SYSTEM_EVENTS. Tab selection, event handling, the back button and activity results all funnel
 * into the same fragment launches, and most of them update navRoute so later events can tell which
 * screen is current. Status bar visibility is tracked in shouldShowStatusBar and saved with
 * instance state, so onPostResume can reapply it after recreation. The unread-valuation badge is
 * inflated once and refreshed whenever valuation events arrive.
 */
package ie.telsario.android.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.valuation.ValuationNotificationHelper;
import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.manager.TCNavigationManager;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class MainActivity extends BaseEventActivity
    implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener {
    
    /**
     * Request code passed to requestPermissions for fine location, so a permission result can be
     * matched to this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * The screen this activity last navigated to. openDealersNearMeFragment and updateSearchForm
     * compare against it, and doDestroy clears it to null.
     */
    private NavigationRoute navRoute = NavigationRoute.SEARCH_CARS;
    /**
     * Three states: null until showStatusbar or hideStatusbar first runs, then true or false.
     * onPostResume hides the bar only on an explicit false, so null behaves like true.
     */
    private Boolean shouldShowStatusBar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Cached badge view, inflated on the first setMoreBadge call and reused afterwards so repeated
     * refreshes never add a second badge.
     */
    private View badge = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void doCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);
        configureActionBar();

        // Every creation, including recreation, resets the route to SEARCH_TITLE and writes it to
        // preferences, before any fragment is launched.
        navRoute = NavigationRoute.SEARCH_TITLE;
        getCSAApplication().getApplicationPreferences().saveNavigationRoute(navRoute);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A null bundle means a fresh start; after recreation the fragment manager already holds
        // the fragments, so launching again would stack duplicates.
        if(savedInstanceState == null)
        {
            launchLandingFragment();
            // A saved-search notification points at the saved search list; SavedSearchesFragment
            // reads the found ids from this intent.
            if ("saved-search/list".equals(getIntent().getStringExtra("keyIntentURI"))) {
                // The action bar is shown here because launchLandingFragment has just hidden it.
                setActionBarVisibility(true);
                launchSavedSearches();
            }
        }

        // Logs a fixed SELECT_CONTENT analytics event on every creation; the parameter values are
        // constants, not taken from any content.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "telsario-id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "telsario-name");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        getEventBus().activateSystemEvent(SystemEvent.UPDATE_REMOTE_CONFIGURATION);

        // Runs before bottomNavigationView is assigned, which works because setMoreBadge looks the
        // navigation view up itself with findViewById.
        setMoreBadge();

        bottomNavigationView = findViewById(R.id.bottomNavigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

    }

    /**
     * Puts an unread-valuation count on the bottom-nav item at child index 4 of the menu view. For
     * example, 3 unread valuations show "3"; 0 hides the badge. It is called from doCreate and on
     * the VALUATIONS_UPDATED and UPDATE_VALUATION_NOTIFICATION events.
     */
    public void setMoreBadge() {

        // Child 0 of BottomNavigationView is its internal menu view, whose children are the
        // individual item views.
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) ((BottomNavigationView) findViewById(R.id.bottomNavigation)).getChildAt(0);

        // Which item on the bottom nav is being targetted
        View alertOnView = bottomNavigationMenuView.getChildAt(4);

        BottomNavigationItemView itemView = (BottomNavigationItemView) alertOnView;

        if (badge == null) {

            badge = LayoutInflater.from(this)
                    .inflate(R.layout.more_alertbadge, bottomNavigationMenuView, false);

            // The badge is attached to the item view itself, so it is drawn on top of that item's
            // icon and label.
            itemView.addView(badge);

        }

        TextView alertBadge = badge.findViewById(R.id.bottom_nav_notification_badge);

        alertBadge.setVisibility(View.GONE);

        int alerts = ValuationNotificationHelper.INSTANCE.numOfUnreadValuations();

        if (alerts > 0) {

            alertBadge.setVisibility(View.VISIBLE);
            alertBadge.setText(alerts + "");

        } else {

            alertBadge.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        getCSAApplication().getSearchService();

        // Hides the bar only when an earlier call explicitly recorded false; returning early keeps
        // showStatusbar from undoing that.
        if(shouldShowStatusBar != null && !shouldShowStatusBar)
        {
            hideStatusbar();
            return;
        }

        showStatusbar();
    }

    @Override
    public void onBackPressed() {

        // The default back handling runs first. The fragment TCNavigationManager reports as
        // previous is then reloaded explicitly, and the action bar is reset with false.
        super.onBackPressed();

        BaseFragment previous = TCNavigationManager.INSTANCE.previousFragment();
        if( previous != null ) {
            NavigationHelper.Companion.loadFragment(getSupportFragmentManager(), previous);
        }

        updateActionBarConfiguration(false);

    }

    @Override
    protected void doSaveInstanceState(final Bundle outState)
    {
        super.doSaveInstanceState(outState);

        // Stored as a Serializable so that null survives the round trip alongside true and false.
        outState.putSerializable("StatusBarConfigKey",shouldShowStatusBar);
    }

    @Override
    protected void doRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.doRestoreInstanceState(savedInstanceState);

        // Restores the status bar choice before onPostResume reads it.
        shouldShowStatusBar = (Boolean)savedInstanceState.getSerializable("StatusBarConfigKey");
    }

    private void launchSavedSearches()
    {
        navRoute = NavigationRoute.SAVED_CAR_SEARCHES;
        NavigationHelper.Companion.launchSavedCarSearchesFragment(getSupportFragmentManager());
    }


    private void launchLandingFragment() {
        PageTracker.trackLandingPage(getEventBus());
        NavigationHelper.Companion.launchLandingFragment(getSupportFragmentManager());
        setActionBarVisibility(false);
    }



    /**
     * Events this activity subscribes to in addition to those of its base class, returned by
     * getExtraEventsToListenFor. doOnEvent acts only on some of them; the rest reach its default
     * branch and are ignored here.
     */
    private static final List<SystemEvent> SYSTEM_EVENTS;
    static
    {
        final List<SystemEvent> systemEvents = new ArrayList<>();
        Collections.addAll(systemEvents,
                                           SystemEvent.REQUEST_NEW_SEARCH,
                                           SystemEvent.OPEN_SAVED_CARS_PAGE,
                                           SystemEvent.OPEN_SAVED_BIKES_PAGE,
                                           SystemEvent.OPEN_SAVED_VANS_PAGE,
                                           SystemEvent.OPEN_SAVED_BIKES_SEARCHES_PAGE,
                                           SystemEvent.OPEN_SAVED_CARS_SEARCHES_PAGE,
                                           SystemEvent.OPEN_SEARCH_RESULTS,
                                           SystemEvent.OPEN_DEALERS_NEAR_ME,
                                           SystemEvent.REQUEST_NEW_DEALERS_SEARCH,
                                           SystemEvent.CLOSE_DRAWERS,
                                           SystemEvent.CANCEL_SEARCH,
                                           SystemEvent.LOCATION_RETRIEVED,
                                           SystemEvent.REQUEST_LOCATION,
                                           SystemEvent.UPDATE_NAV_ROUTE,
                                           SystemEvent.OPEN_VPC_PAGE,
                                           SystemEvent.GLOBAL_NAV_OPEN,
                                           SystemEvent.OPEN_GLOBAL_NAV,
                                           SystemEvent.GLOBAL_NAV_CLOSED,
                                           SystemEvent.OPEN_SEARCH_FORM,
                                           SystemEvent.OPEN_MANAGE_ALERTS,
                                           SystemEvent.OPEN_SAVED_VANS_SEARCHES_PAGE,
                                           SystemEvent.TAB_OPEN_SEARCH_FORM,
                                           SystemEvent.LAUNCH_FULL_PAGE_AD,
                                           SystemEvent.LAUNCH_PRIVACY_POLICY,
                                           SystemEvent.LAUNCH_ADD_VALUATION,
                                           SystemEvent.LAUNCH_SELL_ACTIVITY,
                                           SystemEvent.VALUATIONS_UPDATED,
                                           SystemEvent.LAUNCH_VALUATION_SEARCH_RESULT,
                                           SystemEvent.VALUATION_ERROR,
                                           SystemEvent.UPDATE_VALUATION_NOTIFICATION);


        // Wrapped as unmodifiable because the same static list is handed out to every caller.
        SYSTEM_EVENTS = Collections.unmodifiableList(systemEvents);
    }

    /**
     * Routes each bus event to a fragment launch, a dialog-style toast or a badge refresh,
     * updating navRoute where the event names a destination.
     */
    @Override
    public void doOnEvent(final SystemEvent event,
            final Map<EventKey, Object> eventParameters)
    {
        switch(event)

        {
            case OPEN_SEARCH_RESULTS:
                openSearchResultsFragment(eventParameters);
                break;
            case SWITCH_SEARCH_RESULTS:
                openSearchResultsFragment(eventParameters);
                break;
            case OPEN_SAVED_CARS_PAGE:
                navRoute = NavigationRoute.SAVED_CARS;
                NavigationHelper.Companion.launchSavedAdvertsFragment(getSupportFragmentManager(), false);
                break;
            case OPEN_SAVED_CARS_SEARCHES_PAGE:
                navRoute = NavigationRoute.SAVED_CAR_SEARCHES;
                NavigationHelper.Companion.launchSavedCarSearchesFragment(getSupportFragmentManager());
                break;
             case OPEN_DEALERS_NEAR_ME:
                openDealersNearMeFragment();
                break;
            case UPDATE_NAV_ROUTE:
                // The route is cached to preferences before navRoute is replaced with it.
                cacheRoute(eventParameters);
                updateSearchForm(eventParameters);
                break;
            case OPEN_SEARCH_FORM:
                // Selecting the tab programmatically invokes onNavigationItemSelected, so the
                // search tab setup runs exactly as it does for a user tap.
                bottomNavigationView.setSelectedItemId(R.id.search_tab);
                break;
            case LAUNCH_FULL_PAGE_AD:
                NavigationHelper.Companion.launchFullPageAdFragment(this, getSupportFragmentManager(), eventParameters);
                break;
            case LAUNCH_PRIVACY_POLICY:
                launchPrivacyPolicyActivity();
                break;
            case LAUNCH_SELL_ACTIVITY:
                updateActionBarConfiguration(true);
                showStatusbar();
                setActionBarVisibility(true);
                NavigationHelper.Companion.launchSellMyCarFragment(this.getSupportFragmentManager(), false);
                break;
            case LAUNCH_ADD_VALUATION:
                updateActionBarConfiguration(true);
                getSupportActionBar().setTitle("Valuation");
                showStatusbar();
                setActionBarVisibility(true);
                NavigationHelper.Companion.launchAddValuationFormFragment(getSupportFragmentManager());
                break;
            case LAUNCH_VALUATION_SEARCH_RESULT:
                NavigationHelper.Companion.launchSearchFormFragment(getSupportFragmentManager(),
                        NavigationRoute.SEARCH_CARS, false);
                break;
            case VALUATIONS_UPDATED:
                valuationUpdate();
                break;
            case UPDATE_VALUATION_NOTIFICATION:
                setMoreBadge();
                break;
            case VALUATION_ERROR:
                showValuationError();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a long toast with a black-tinted background and white text, then refreshes the badge
     * so the new unread count appears.
     */
    private void valuationUpdate() {

        Toast toast = Toast.makeText(this, "A new Valuation has been received", Toast.LENGTH_LONG);
        View toastView = toast.getView();

        Drawable toastViewBackground = toastView.getBackground();

        // SRC_IN replaces the background's colour while keeping its shape.
        toastViewBackground.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        TextView toastMessageView = toastView.findViewById(android.R.id.message);

        toastMessageView.setTextColor(getResources().getColor(R.color.white));

        toast.show();

        setMoreBadge();

    }

    /**
     * Same toast styling as valuationUpdate, but with an error message and no badge refresh.
     */
    private void showValuationError() {

        Toast toast = Toast.makeText(this, "Sorry, error occurred in car details lookup", Toast.LENGTH_LONG);
        View toastView = toast.getView();

        Drawable toastViewBackground = toastView.getBackground();

        toastViewBackground.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        TextView toastMessageView = toastView.findViewById(android.R.id.message);

        toastMessageView.setTextColor(getResources().getColor(R.color.white));

        toast.show();

    }

    private void launchPrivacyPolicyActivity()
    {
        navRoute = NavigationRoute.PRIVACY_POLICY;
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    @Override
    protected void doActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only this exact pair of request and result codes opens the saved searches list; any
        // other result is ignored.
        if(requestCode == 4321
                && resultCode == 2015)
        {
            launchSavedSearches();
        }
    }

    /**
     * Adopts the route carried by the event as the current navRoute.
     */
    private void updateSearchForm(final Map<EventKey, Object> eventParameters)
    {
        final NavigationRoute newRoute = (NavigationRoute) EventBus.getParameter(EventKey.NAVIGATION_ROUTE, eventParameters);

        if(newRoute == navRoute) {
            return;
        }
        navRoute = newRoute;
    }

    /**
     * Saves the event's route to preferences only when that route has a search form. It expects
     * NAVIGATION_ROUTE to be present in the parameters.
     */
    private void cacheRoute(final Map<EventKey, Object>eventParameters)
    {
        final NavigationRoute route = (NavigationRoute) EventBus.getParameter(EventKey.NAVIGATION_ROUTE, eventParameters);
        if (!route.hasSearchForm())
        {
            return;
        }
        getCSAApplication().getApplicationPreferences().saveNavigationRoute(route);
    }

    private void openDealersNearMeFragment() {
        // Skips the launch when the dealers screen is already current, so repeated events do not
        // stack identical fragments.
        if(navRoute != NavigationRoute.DEALERS)
        {
            navRoute = NavigationRoute.DEALERS;
            NavigationHelper.Companion.launchDealersNearMeFragment(getSupportFragmentManager());
        }
    }

    /**
     * Opens search results for the route in the parameters. Nothing happens when the parameters
     * are null or carry no route.
     */
    private void openSearchResultsFragment(final Map<EventKey, Object> eventParameters)
    {
        if(eventParameters == null)
        {
            return;
        }

        final NavigationRoute route = (NavigationRoute) eventParameters.get(EventKey.NAVIGATION_ROUTE);
        // Only the presence of RUNNING_SAVED_SEARCH counts; its value is never read.
        final boolean runningSavedSearch = eventParameters.containsKey(EventKey.RUNNING_SAVED_SEARCH);
        if( route == null )
        {
            return;
        }

        NavigationHelper.Companion.launchSearchResultsFragment(getSupportFragmentManager(), route, runningSavedSearch);
        navRoute = route;
    }


    @Override
    public List<SystemEvent> getExtraEventsToListenFor()
    {
        return SYSTEM_EVENTS;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Most action bar items are turned into event bus events for whichever fragment handles them.
     * Every case, including home, still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                handleBackClick();
                break;
            case R.id.save_action_bar_button:
                startSaveSearch();
                break;
            case R.id.share_action_bar_button:
                shareAdvert();
                break;
            case R.id.save_fpa_action_bar_button:
                saveAdvert();
                break;
            case R.id.remove_action_bar_button:
                removeAdvert();
                break;
            case R.id.start_a_new_advert:
                final EventBus eventBus = getEventBus();
                eventBus.activateSystemEvent(SystemEvent.START_A_NEW_ADVERT);
                break;
            case R.id.remove_items:
                triggerSelectionPicker();
                break;
            // An item with id 1 opens a help web page through OPEN_WEB_PAGE, along with
            // link-tracking data from LinkTracker.
            case 1:
                final Map<EventKey, Object> params = new HashMap<>();
                String url = "http://www.vehicles.example" +
                        "/consumer-android/android_vpc_faq.html?origin=android";
                params.put(EventKey.URL, url);
                params.put(EventKey.LINK_TRACK_DATA,LinkTracker.vpcHelp());
                getEventBus().activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, params);
                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);

    }

    private void triggerSelectionPicker() {
        final EventBus eventBus = getEventBus();
        eventBus.activateSystemEvent(SystemEvent.SELECTION_PICKER);
    }

    private void startSaveSearch()
    {
        EventBus eventBus = getEventBus();
        final Map<EventKey, Object> parameters = EventBus.createEventParam(EventKey.SEARCH_CRITERIA, getSearchCriteriaFromSearchManager());
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_SAVE_SEARCH_ACTIVITY, parameters);
    }

    private void shareAdvert()
    {
        final EventBus eventBus = getEventBus();
        eventBus.activateSystemEvent(SystemEvent.SHARE_ADVERT_ACTION);
    }

    private void saveAdvert()
    {
        final EventBus eventBus = getEventBus();
        eventBus.activateSystemEvent(SystemEvent.SAVE_ADVERT_ACTION);
    }

    private void removeAdvert()
    {
        final EventBus eventBus = getEventBus();
        eventBus.activateSystemEvent(SystemEvent.REMOVE_ADVERT_ACTION);
    }

    /**
     * Returns null when the application object is null; otherwise it returns the search manager's
     * current criteria, which startSaveSearch sends with LAUNCH_SAVE_SEARCH_ACTIVITY.
     */
    protected final SearchCriteria getSearchCriteriaFromSearchManager()
    {
        final TelsarioSearchApplication application = (TelsarioSearchApplication)getApplication();
        return (application != null ? application.getSearchManager().getSearchCriteria() : null);
    }


    /**
     * Back is handled entirely by handleBackClick, which always reports the key as consumed. The
     * menu key opens the overflow before the superclass handles the key as well.
     */
    @Override
    public boolean onKeyUp( final int keyCode,
                            final KeyEvent event )
    {

        boolean consumed;

        switch (keyCode)
        {

            case KeyEvent.KEYCODE_BACK:
                consumed = handleBackClick();
                break;
            case KeyEvent.KEYCODE_MENU:
                handleMenuClick();
                consumed = super.onKeyUp( keyCode, event );
                break;
            default:
                consumed = super.onKeyUp( keyCode, event );
                break;

        }

        return consumed;

    }


    /**
     * menu is held by the superclass and is null until it has been created. The overflow opens
     * only when its item is currently visible.
     */
    private void handleMenuClick()
    {
        if (menu != null && menu.findItem(R.id.overflow_action_bar_button).isVisible())
        {
            menu.performIdentifierAction(R.id.overflow_action_bar_button, 0);
        }

    }

    /**
     * The same previous-fragment reload as onBackPressed, but without the default back handling.
     * It returns true so callers treat the key or click as handled.
     */
    private boolean handleBackClick() {

        BaseFragment previous = TCNavigationManager.INSTANCE.previousFragment();

        if( previous != null ) {
            NavigationHelper.Companion.loadFragment(getSupportFragmentManager(), previous);
        }

        updateActionBarConfiguration(false);

        return true;
    }


    @Override
    protected void doDestroy()
    {
        navRoute = null;
    }

    private void hideStatusbar()
    {
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // The second call ORs extra flag bits into the fullscreen flag; because it replaces the
        // first call's value, it decides the final visibility.
        getWindow().getDecorView().setSystemUiVisibility(flags | 9);
        // Recording false makes onPostResume hide the bar again after a resume.
        shouldShowStatusBar = false;
    }

    private void showStatusbar()
    {
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag hideStatusbar set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        shouldShowStatusBar= true;
    }

    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        onNavigationItemSelected(item);
    }

    /**
     * Each tab first resets TCNavigationManager to its root, so back navigation never leads into
     * another tab's history. The home tab hides the action bar and status bar; the other tabs show
     * both and set a title. Returning false for an unknown id tells the navigation view not to
     * select that item.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()) {
            case R.id.home_tab:
                TCNavigationManager.INSTANCE.resetToRoot();
                setActionBarVisibility(false);
                hideStatusbar();
                launchLandingFragment();
                return true;
            case R.id.search_tab:
                TCNavigationManager.INSTANCE.resetToRoot();
                NavigationHelper.Companion.launchSearchFormFragment(getSupportFragmentManager(), NavigationRoute.SEARCH_CARS, false);
                updateActionBarConfiguration(true);
                getSupportActionBar().setTitle("Search");
                // The returned grant state is ignored; the call only makes sure the permission is
                // requested when it is missing.
                checkLocationPermission();
                showStatusbar();
                setActionBarVisibility(true);
                return true;
            case R.id.garage_tab:
                TCNavigationManager.INSTANCE.resetToRoot();
                NavigationHelper.Companion.launchSavedAdvertsFragment(getSupportFragmentManager(), false);
                updateActionBarConfiguration(true);
                getSupportActionBar().setTitle("Saved");
                showStatusbar();
                setActionBarVisibility(true);
                return true;
            case R.id.sell_tab:
                TCNavigationManager.INSTANCE.resetToRoot();
                NavigationHelper.Companion.launchSellMyCarFragment(this.getSupportFragmentManager(), false);
                updateActionBarConfiguration(true);
                getSupportActionBar().setTitle("Sell");
                showStatusbar();
                setActionBarVisibility(true);
                return true;
            case R.id.more_tab:
                TCNavigationManager.INSTANCE.resetToRoot();
                NavigationHelper.Companion.launchGlobalNavFragment(getSupportFragmentManager(), false);
                updateActionBarConfiguration(true);
                getSupportActionBar().setTitle("More");
                showStatusbar();
                setActionBarVisibility(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true at once when fine location is already granted. Otherwise it starts a request,
     * first through a rationale dialog when Android says one should be shown, and returns false
     * before the user answers. The answer arrives later under MY_PERMISSIONS_REQUEST_LOCATION.
     */
    public boolean checkLocationPermission(){

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle("Your Location")
                        .setMessage("This is used to calculate and display the distance away from you for each vehicle that you view")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }




}
