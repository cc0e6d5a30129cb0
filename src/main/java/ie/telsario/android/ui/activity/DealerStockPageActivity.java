/*
 * Shows a dealer's stock page with a search form held in a right-hand drawer. On create it picks
 * the search form fragment for the vehicle channel given in the intent and installs it. It then
 * wires the drawer so the soft keyboard closes on every slide, open and close, and so closing
 * broadcasts a non-animated close of the search options. Back presses from the key or the home
 * button go through one handler. Registered back listeners or the open drawer get the first chance
 * to consume the press; otherwise it pops the fragment back stack or finishes. Last, it refreshes
 * the stock page fragment's action bar.
 */
package ie.telsario.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.BackButtonManager;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.drawers.ATDrawerLayout;
import ie.telsario.android.ui.dsp.AbstractDealerStockPageFragment;
import ie.telsario.android.ui.keyboard.KeyboardHelper;
import ie.telsario.android.ui.search.AbstractDealerSearchFormFragment;
import ie.telsario.android.ui.search.DealerBikesSearchFormFragment;
import ie.telsario.android.ui.search.DealerCarsSearchFormFragment;
import ie.telsario.android.ui.search.DealerVansSearchFormFragment;
import ie.telsario.android.util.FragmentHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class DealerStockPageActivity extends BaseEventActivity {

    @Override
    protected void doCreate(final Bundle savedInstanceState) {

        setContentView(R.layout.activity_dealer_stock_page);

        setupSearchForm(savedInstanceState);

        configureActionBar();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        ATDrawerLayout drawerLayout = (ATDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);

        // Each override calls super first to keep the toggle's default drawer behaviour and only
        // adds the keyboard handling after it.
        drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_search, 0, 0) {

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                KeyboardHelper.INSTANCE.closeKeyboard(drawerView);
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                KeyboardHelper.INSTANCE.closeKeyboard(drawerView);
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                KeyboardHelper.INSTANCE.closeKeyboard(drawerView);
                // ANIMATE is passed as false because the drawer has already finished closing when
                // this callback fires.
                getEventBus().activateSystemEvent(SystemEvent.CLOSE_SEARCH_OPTIONS,
                        EventBus.createEventParam(EventKey.ANIMATE, false));
            }

        });
    }

    private void setupSearchForm(final Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Cars is the fallback when there is no intent, no Channel extra, or a channel other than
        // the three handled below.
        Class<? extends AbstractDealerSearchFormFragment> searchFormClass = DealerCarsSearchFormFragment.class;
        if (intent != null) {
            Channel channel = (Channel) intent.getSerializableExtra("Channel");
            if (channel != null) {
                switch (channel) {
                    case CARS:
                        searchFormClass = DealerCarsSearchFormFragment.class;
                        break;
                    case BIKES:
                        searchFormClass = DealerBikesSearchFormFragment.class;
                        break;
                    case VANS:
                        searchFormClass = DealerVansSearchFormFragment.class;
                        break;
                }
            }
        }

        // Only on a fresh start; after recreation the fragment manager restores the form already
        // in the container, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            AbstractDealerSearchFormFragment searchFormFragment = FragmentHelper.findFragment(getSupportFragmentManager(), searchFormClass);
            // The delegate is attached before the fragment is launched into the search form
            // container.
            searchFormFragment.setSearchFormDelegate(createSearchFormDelegate());

            FragmentHelper.launchFragmentInContainer(getSupportFragmentManager(), searchFormFragment, R.id.search_form_fragment, false, false);
        }
    }

    @Override
    protected List<SystemEvent> getExtraEventsToListenFor() {
        // Adds these two events to those the base class listens for, so doOnEvent receives them.
        return Arrays.asList(new SystemEvent[]{
                SystemEvent.UPDATE_SEARCH_COMPONENTS,
                SystemEvent.OPEN_SEARCH_FORM
        });
    }

    @Override
    protected void doOnEvent(final SystemEvent event, final Map<EventKey, Object> eventParams) {

        ATDrawerLayout drawerLayout = getDrawerLayout();
        LinearLayout rightDrawer = getDrawer(drawerLayout);

        // Events are ignored unless both the drawer layout and its right drawer are found.
        if (drawerLayout != null && rightDrawer != null) {
            switch (event) {
                case UPDATE_SEARCH_COMPONENTS: {
                    //does nothing
                    break;
                }
                case OPEN_SEARCH_FORM: {
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                handleBackClick();
                break;
            }
        }

        // The home item still reaches the superclass after the back handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }

        return handleBackClick();
    }

    /**
     * Returns whether the press was consumed: true unless a BackButtonManager listener reports it
     * unhandled. With the drawer open, listeners get the first chance; with no listeners the
     * drawer is simply closed and the method returns early, skipping the action bar refresh. With
     * the drawer shut and listeners present, the stack is popped and then the listeners' back is
     * called. Without listeners, an empty stack finishes the activity and a non-empty one is
     * popped.
     */
    private boolean handleBackClick() {

        BackButtonManager backButtonManager = getCSAApplication().getBackButtonManager();

        ATDrawerLayout drawerLayout = getDrawerLayout();
        LinearLayout rightDrawer = getDrawer(drawerLayout);

        boolean isBackHandled = true;

        if (drawerLayout != null && rightDrawer != null && drawerLayout.isDrawerOpen(rightDrawer)) {
            if (backButtonManager.hasListeners()) {
                isBackHandled = backButtonManager.back();
            } else {
                drawerLayout.closeDrawer(rightDrawer);
                return true;
            }
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Read before any pop, so the empty-stack check reflects the state at the time of the
            // press.
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();

            if (backButtonManager.hasListeners()) {
                FragmentHelper.popBackStack(fragmentManager);
                isBackHandled = backButtonManager.back();
            } else {
                if (backStackEntryCount == 0) {
                    finish();
                } else {
                    FragmentHelper.popBackStack(fragmentManager);
                }
            }
        }

        // Reached on every path except the early drawer close, so the action bar matches whatever
        // the pop or the listener left showing.
        AbstractDealerStockPageFragment stockPageFragment = (AbstractDealerStockPageFragment) getSupportFragmentManager().findFragmentById(R.id.dealer_stock);

        if (stockPageFragment != null) {
            stockPageFragment.updateActionBarConfig();
        }

        return isBackHandled;
    }

    private ATDrawerLayout getDrawerLayout() {
        return (ATDrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Returns null when the layout is missing, which lets callers test both values with a single
     * null check.
     */
    private LinearLayout getDrawer(final ATDrawerLayout drawerLayout) {
        return drawerLayout != null ? (LinearLayout) drawerLayout.findViewById(R.id.right_drawer) : null;
    }
}
