/*
 * Base screen that makes the activity lifecycle methods final: each does shared work and then
 * calls an overridable do* hook such as doCreate, doResume or doPause. While resumed, the activity
 * is the application's current activity and is registered on the application EventBus. onEvent
 * handles action bar and sync events itself and forwards others to doOnEvent. An
 * ActionBarConfiguration decides which action bar menu items are visible each time the menu is
 * built; it can be set directly, received by event or restored from saved state. On every resume
 * it also logs a screen view to Firebase Analytics, and it routes login results to a
 * PostSignInHandler.
 */
package ie.telsario.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.manager.TCNavigationManager;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.receiver.ATConnectionReceiver;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.delegate.PhoneSearchFormDelegate;
import ie.telsario.android.ui.search.delegate.SearchFormDelegate;
import ie.telsario.android.ui.search.delegate.TabletSearchFormDelegate;
import ie.telsario.android.ui.signin.PostSignInHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public abstract class BaseEventActivity extends BaseActivity implements SelfRegisteringSystemEventListener{

    /**
     * Flags for which menu items show. When null, updateActionBarConfiguration leaves item
     * visibility as inflated.
     */
    private ActionBarConfiguration actionBarConfiguration;
    /**
     * Static, so all activities share one reference; each onResume fetches it again.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onCreateOptionsMenu. It is null before the menu is built and after onDestroy, which
     * is why the menu helpers check it.
     */
    protected Menu menu;
    private PostSignInHandler postSignInHandler;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before doCreate; onPostResume and onActivityResult call it without a null check.
        postSignInHandler = new PostSignInHandler(getEventBus());

        doCreate(savedInstanceState);
    }

    @Override
    protected final void onPause() {
        super.onPause();

        // Cleared and unregistered before doPause, so this activity is no longer registered while
        // the hook runs.
        getCSAApplication().setCurrentActivity(null);
        getEventBus().removeEventListener(this);
        doPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Made current and registered before doResume, so the hook runs with event delivery
        // active.
        getCSAApplication().setCurrentActivity(this);

        getEventBus().registerEventListener(this);
        doResume();

        Bundle bundle = new Bundle();
        // Logged on every resume with the same fixed item fields, so each return to a screen
        // counts as one screen_view.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "telsario-id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "telsario-name" );
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page-track");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // doDestroy runs before the fields are nulled, so a subclass can still read menu and
        // configuration there.
        doDestroy();

        // aid GC
        postSignInHandler = null;
        menu = null;
        actionBarConfiguration = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Android delivers onActivityResult before resuming, so a login result stored there is
        // ready when this runs.
        postSignInHandler.onResume();
    }

    /* When this activity closes, show a fade out/in animation */
    @Override
    public final void finish() {
        // Every finish, including Up handlers in subclasses, fades instead of using the default
        // transition.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Classes that extend from BaseEventActivity need to implement this method instead of onCreate
     */
    protected void doCreate(Bundle savedInstanceState) {}

    /**
     * Classes that extend from BaseEventActivity need to implement this method instead of onPause
     */
    protected void doPause() {}

    /*
     * Classes that extend from BaseEventActivity need to implement this method instead of onResume
     */
    protected void doResume() {}

    /**
     * Classes that extend from BaseEventActivity need to implement this method instead of onDestroy
     */
    protected void doDestroy() {}

    /**
     * Classes that extend from BaseEventActivity need to implement this method instead of onActivityResult
     */
    protected void doActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Classes that extend from BaseEventActivity need to implement this method instead of onEvent
     */
    protected void doOnEvent(SystemEvent event, Map<EventKey, Object> data) {}

    /**
     * Classes that extend from BaseEventActivity need to implement this method instead of onSaveInstanceState
     */
    protected void doSaveInstanceState(Bundle outState) {}

    /*
     * Classes that extend from BaseEventActivity need to implement this method instead of onRestoreInstanceState
     */
    protected void doRestoreInstanceState(Bundle savedInstanceState) {}

    /*
     * Retrieves the page title for this activity (if it has one)
     */
    protected final String getPageTitle () {
        // Empty string rather than null when no route is stored.
        String pageTitle = "";
        NavigationRoute currentRoute = getCSAApplication().getApplicationPreferences().getCurrentRoute();
        if (currentRoute != null) {
            pageTitle = currentRoute.getTitle();
        }

        return pageTitle;
    }

    /*
     * Configures the action bar before it is shown (common to all screens).
     * This function might be overriden in case any particular action is needed on the action bar.
     */
    protected void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The Up arrow shows only when the navigation manager reports a screen to go back to.
            actionBar.setDisplayHomeAsUpEnabled(TCNavigationManager.INSTANCE.canGoBack());
            ImageView home = (ImageView)findViewById(android.R.id.home);
            if ( home != null ) {
                // Padding is in raw pixels: 12 on the left and 19 on the right.
                home.setPadding(12, 0, 19, 0);
            }
        }
    }

    public void setActionBarVisibility(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The header background is set on every call, whether showing or hiding.
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_header_selector));
            actionBar.setShowHideAnimationEnabled(false);
            if(show){
                actionBar.show();
            }
            else {
                actionBar.hide();
            }
        }
    }

    public void updateActionBarConfiguration(boolean removeGreyFromActionBar) {
        ActionBar actionBar = getSupportActionBar();

        // Called from onCreateOptionsMenu and after SYNC_COMPLETE, when the menu may already be
        // built.
        actionBar.setDisplayHomeAsUpEnabled(TCNavigationManager.INSTANCE.canGoBack());

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_header_selector));

        // With no configuration, items keep the visibility they were inflated or last set with.
        if(actionBarConfiguration != null) {
            setMenuItemVisibility(R.id.compare_action_bar_button, actionBarConfiguration.compareEnabled);
            setMenuItemVisibility(R.id.save_action_bar_button, actionBarConfiguration.saveEnabled);
            setMenuItemVisibility(R.id.save_fpa_action_bar_button, actionBarConfiguration.saveFPAEnabled);
            setMenuItemVisibility(R.id.remove_action_bar_button, actionBarConfiguration.removeEnabled);
            setMenuItemVisibility(R.id.share_action_bar_button, actionBarConfiguration.shareEnabled);
            setMenuItemVisibility(R.id.overflow_action_bar_button, actionBarConfiguration.selectEnabled);
            setMenuItemVisibility(R.id.my_car_add_action_bar_button, actionBarConfiguration.myCarAddEnabled);
            setMenuItemVisibility(R.id.start_a_new_advert, actionBarConfiguration.startANewAdvertEnabled);
            setMenuItemVisibility(R.id.compare_overflow, actionBarConfiguration.compareOverflowEnabled);

            // Adds a help item with id 1 at most once. findItem(1) stops a second copy when this
            // runs again on the same menu, as after SYNC_COMPLETE.
            if(actionBarConfiguration.vpcHelpEnabled && menu != null && menu.findItem(1) == null) {
                menu.add(Menu.NONE, 1, Menu.NONE , R.string.helpPage_title);
            }
        }
    }

    /**
     * A missing menu or item is ignored, since the menu may not be built yet.
     */
    private void setMenuItemVisibility(int res, boolean enabled) {
        if(menu != null) {
            MenuItem item = menu.findItem(res);
            if (item != null) {
                item.setVisible(enabled);
            }
        }
    }

    private void hideSaveButton() {
        if (menu != null) {
            // Hides Save whatever the configuration says; showSaveButton checks the configuration
            // again before restoring it.
            MenuItem menuItem = menu.findItem(R.id.save_action_bar_button);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    private void showSaveButton() {
        // Restores Save only if the configuration allows it, so closing the search options cannot
        // reveal a Save the screen disabled.
        if (actionBarConfiguration != null && menu != null && actionBarConfiguration.saveEnabled) {
            MenuItem menuItem = menu.findItem(R.id.save_action_bar_button);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
    }

    public final EventBus getEventBus() {
        return getCSAApplication().getEventBus();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login requests use the REQUEST_LOGIN ordinal as request code. The result code is stored
        // here and acted on in onPostResume.
        if (requestCode == SystemEvent.REQUEST_LOGIN.ordinal()) {
            postSignInHandler.setOnResumeEvent(resultCode);
        }
        doActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so event handlers can change item visibility later without rebuilding the menu.
        this.menu = menu;
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar, menu);

        updateActionBarConfiguration(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Collection<SystemEvent> getEventsToListenFor() {
        // Copied into an ArrayList because Arrays.asList is fixed size and extra events are
        // appended.
        List<SystemEvent> eventsToListenFor = new ArrayList<>(Arrays.asList(
                SystemEvent.UPDATE_ACTION_BAR_CONFIGURATION, SystemEvent.OPEN_SEARCH_OPTIONS, SystemEvent.OPEN_SAVED_SEARCHES_OPTIONS, SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS,
                SystemEvent.CLOSE_SEARCH_OPTIONS, SystemEvent.SYNC_COMPLETE, SystemEvent.NETWORK_OFFLINE));

        if (getExtraEventsToListenFor() != null) {
            eventsToListenFor.addAll(getExtraEventsToListenFor());
        }

        return eventsToListenFor;
    }

    /**
     * Hook for subclasses to add events; null means none.
     */
    protected List<SystemEvent> getExtraEventsToListenFor() {
        return null;
    }

    @Override
    public void onEvent(SystemEvent eventType, Map<EventKey, Object> data) {
        switch (eventType) {
            case UPDATE_ACTION_BAR_CONFIGURATION:
                // Stores the new configuration, then invalidateOptionsMenu has Android call
                // onCreateOptionsMenu again, which applies it through
                // updateActionBarConfiguration.
                actionBarConfiguration = (ActionBarConfiguration) data.get(EventKey.ACTION_BAR_CONFIGURATION);
                invalidateOptionsMenu();
                break;
            case OPEN_SEARCH_OPTIONS:
            case OPEN_SAVED_SEARCHES_OPTIONS:
                hideSaveButton();
                break;
            case CLOSE_SAVED_SEARCHES_OPTIONS:
            case CLOSE_SEARCH_OPTIONS:
                showSaveButton();
                break;
            case SYNC_COMPLETE:
                syncComplete();
                break;
            case NETWORK_OFFLINE :
                // Hands the event data to the connection receiver it enables.
                startNetworkChangeListener(data);
                break;
            default:
                // All seven base events have cases above, so doOnEvent only sees other event
                // types, such as those a subclass adds through getExtraEventsToListenFor.
                doOnEvent(eventType, data);
                break;
        }
    }

    private void startNetworkChangeListener(Map<EventKey, Object> data) {
        ATConnectionReceiver.enable(this, data);
    }

    private void syncComplete() {

        updateActionBarConfiguration(false);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        doSaveInstanceState(outState);
        // Written after doSaveInstanceState, so this key replaces anything a subclass put under
        // the same key.
        outState.putSerializable("ActionBarConfigKey", actionBarConfiguration);
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        doRestoreInstanceState(savedInstanceState);

        // Read after doRestoreInstanceState, and onRestoreInstanceState runs after onCreate. A
        // saved configuration therefore replaces one set in doCreate or in the hook, as
        // AskTelsarioActivity's is on recreation.
        actionBarConfiguration = (ActionBarConfiguration) savedInstanceState.getSerializable("ActionBarConfigKey");
    }

    protected SearchFormDelegate createSearchFormDelegate() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // The isTablet boolean resource picks the delegate, so it follows the device's resource
        // qualifiers.
        return isTablet ? new TabletSearchFormDelegate() : new PhoneSearchFormDelegate();
    }

    public void disableLeftDrawer(){}

    public final void setActionBarConfiguration(ActionBarConfiguration actionBarConfiguration) {
        // Only stores the configuration; it takes effect the next time the options menu is built.
        this.actionBarConfiguration = actionBarConfiguration;
    }
}
