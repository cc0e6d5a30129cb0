/*
 * Shared base for garage list screens that, on every resume, picks one of four states to show
 * (signed out, syncing, switched account or ready) and hands data loading to subclasses through
 * getData and getLocalData. Event-bus events drive the rest: SYNC_COMPLETE repeats the state
 * choice, REFRESH reloads remote data, SELECTION_PICKER opens a multi-select action mode, and any
 * other event goes to doOnEvent. Subclasses call updateView once their adapter holds results; it
 * hides the spinner, sets the total count and shows either the sorted list or a no-results
 * message. The user token, list scroll state and chosen sort option are kept across recreation
 * through the saved-state bundle.
 */
package ie.telsario.android.ui.garage;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.activity.BaseEventActivity;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.sort.SortOptionModel;
import ie.telsario.android.ui.sort.SortOptionView;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.MemoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

/**
 * Common Garage Fragment functionality
 */
public abstract class AbstractGarageFragment extends MultiSelectFragment implements SurfaceHolder.Callback {

    /**
     * Not assigned in this class: onCreateView passes it to the header's init and onViewCreated
     * reads its sort adapter, so a subclass must set it before the view is created. It is nulled
     * in onDestroy.
     */
    protected SortOptionModel sortOptionModel;
    protected SortOptionView sortOptionView;
    /**
     * Scroll position captured in doPause and saved under "ListState"; updateView restores it only
     * when there are results.
     */
    private ListViewState listViewState;
    /**
     * URS database id of the user whose garage is shown. While it is null, hasUserSwitchedAccount
     * reports false.
     */
    private String userToken;
    /**
     * The player and surface exist only while the signed-out view is shown; clearMedia releases
     * them whenever the garage view is shown or the view is destroyed.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are restored before inflating so that the postNavResume run that follows sees the
        // previous account token.
        if (savedInstanceState != null) {
            userToken = savedInstanceState.getString("UserToken");
            listViewState = (ListViewState) savedInstanceState.getSerializable("ListState");
        }
        View view = inflater.inflate(R.layout.fragment_saved_items, container, false);
        // Binds the swipe container and reapplies the saved refreshing flag, which isProcessing
        // and refresh read later.
        restoreStateOnCreateView(view, savedInstanceState);
        setupAdapter(view);

        sortOptionView = (SortOptionView) view.findViewById(R.id.garage_header);
        sortOptionView.init(sortOptionModel, getSortOptionClickListener());
        // The fragment starts with the spinner shown and the header hidden until postNavResume
        // chooses a state.
        toggleSpinnerVisibility(view, true);

        return view;
    }

    protected abstract SortOption getDefaultSortOption();

    protected abstract void getData();

    protected abstract void getLocalData();

    protected abstract SystemEvent getOpenEvent();

    protected abstract String getNoResultsText();

    protected abstract AdapterView.OnItemSelectedListener getSortOptionClickListener();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sortOptionView.setSortOptionsAdapter(sortOptionModel.getSortAdapter());
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (out != null) {
            out.putString("UserToken", userToken);
            out.putSerializable("ListState", listViewState);
            // The sort option is written only when a model exists; getSelectedSortOption falls
            // back to the subclass default when the key is absent.
            if (sortOptionModel != null)
                out.putSerializable("keySortOption", sortOptionModel.getSelectedSortOption());
        }
    }

    /**
     * A pull while a refresh or sync is running only stops the swipe spinner, and isProcessing
     * shows a wait message. Otherwise a REFRESH event is fired with tracking data. REFRESH is one
     * of the events this fragment listens for, and onEvent sends it to refresh.
     */
    @Override
    public void onRefresh() {
        if (!isProcessing()) {
            Map<EventKey, Object> data = new HashMap<>();
            data.put(EventKey.LINK_TRACK_DATA, LinkTracker.myATManualRefresh(getNavigationRoute()));
            fireEvent(SystemEvent.REFRESH, data);
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Ignored when signed out or already refreshing. During a sync it shows the syncing state
     * instead of fetching. setRefreshing(true) sets the flag that isProcessing and later refresh
     * calls check.
     */
    private void refresh() {
        if (userIsLoggedIn() && !refreshing) {
            if (isSyncing()) {
                setViewWhenSyncing();
            } else {
                getData();
                setRefreshing(true);
            }
        }
    }

    /**
     * States are tried in priority order: signed out first, then a changed account (the syncing
     * view if a sync is running, else clear and reload), then any running sync, else the ready
     * state.
     */
    @Override
    protected void postNavResume() {
        if (!userIsLoggedIn()) {
            setViewWhenSignedOut();
        } else if (hasUserSwitchedAccount()) {
            if (isSyncing()) {
                setViewWhenSyncing();
            } else {
                setViewWhenSwitchedAccount();
            }
        } else if (isSyncing()) {
            setViewWhenSyncing();
        } else {
            setViewWhenReady();
        }
        // The sort header is not resumed while an action mode is open, because onCreateActionMode
        // hid its sort controls.
        if (!isInSelectionMode()) {
            sortOptionView.onResume();
        }
    }

    /**
     * Empties the list, then shows the syncing star and text in its place. Hiding the spinner
     * would show the header again, but showGarageBackgroundText hides the header and list once
     * more.
     */
    private void setViewWhenSyncing() {
        clear();
        showGarageView();
        toggleSpinnerVisibility(getView(), false);
        showGarageBackgroundText(getResources().getString(R.string.syncing_garage), true);
    }

    /**
     * Also shows a message as a side effect, so any busy check by a caller tells the user to wait.
     * When both flags hold, the wording says "refreshing".
     */
    @Override
    protected boolean isProcessing() {
        boolean processing = (refreshing || isSyncing());
        if (processing)
            AndroidUtils.displayPopUpMessage(getActivity(),
                    String.format("Currently %s. Please wait...", refreshing
                            ? "refreshing" : "syncing"), false);
        return processing;
    }

    protected boolean isSyncing() {
        return getApplication().isGarageSyncing();
    }

    /**
     * True only when a token was recorded and it differs from the current id. For example, a
     * stored "a" against a current "b" gives true, and a stored null gives false.
     */
    private boolean hasUserSwitchedAccount() {
        return userToken != null &&
                !userToken.equals(getApplication().getApplicationPreferences().getURSDatabaseId());
    }

    /**
     * Records the current id so the next resume can detect an account switch. It then hides the
     * background and signed-out panels and asks the subclass to load local data.
     */
    private void setViewWhenReady() {
        userToken = getApplication().getApplicationPreferences().getURSDatabaseId();
        toggleGarageBackgroundViewVisibility(false);
        toggleNotLoggedInVisibility(false);
        updateActionBarConfig();
        getLocalData();
    }

    /**
     * userToken is left as it was here, so hasUserSwitchedAccount stays true until
     * setViewWhenReady records the new id.
     */
    private void setViewWhenSwitchedAccount() {
        clear();
        showGarageView();
        getLocalData();
    }

    /**
     * Unregisters this fragment from the surface holder before releasing the player. Both
     * references are then nulled, so a repeated call does nothing.
     */
    private void clearMedia() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        surfaceView = null;
        mediaPlayer = null;
    }

    /**
     * The token is dropped so a later sign-in leads to the ready state rather than the
     * switched-account state. With a view present, any earlier player is released before a new one
     * is made, so at most one exists. The surface callbacks it registers do nothing.
     */
    private void setViewWhenSignedOut() {
        toggleNotLoggedInVisibility(true);
        userToken = null;
        clear();
        View view = getView();
        if (view != null) {
            clearMedia();
            mediaPlayer = new MediaPlayer();

            surfaceView = (SurfaceView) view.findViewById(R.id.surface);
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        /* NOOP */
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        /* NOOP */
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        /* NOOP */
    }

    /**
     * Saves the list's scroll position for updateView to restore after the next load.
     */
    @Override
    protected void doPause() {
        AbsListView view = getResultsView(getView());
        listViewState = new ListViewState(view);
    }

    /**
     * Hides the sort header, shows the spinner and has the subclass empty its results.
     */
    private void clear() {
        sortOptionView.setVisibility(View.GONE);
        toggleSpinnerVisibility(getView(), true);
        clearResults();
    }

    protected abstract void clearResults();

    /**
     * The count comes from the list's adapter. For example, with 3 items the header shows a total
     * of 3 and the saved scroll is restored. With 0 items the header is hidden and the subclass's
     * no-results text covers the list. The action bar is rebuilt afterwards so that selection
     * matches the new count.
     */
    protected final void updateView() {
        AbsListView view = getResultsView(getView());
        if (view != null) {
            int count = view.getAdapter().getCount();
            sortOptionView.setTotalCount(count);

            showGarageView();
            toggleSpinnerVisibility(getView(), false);

            if (count > 0) {
                sortOptionView.setVisibility(View.VISIBLE);
                if (listViewState != null) {
                    listViewState.restore(view);
                }
            } else if (count == 0) {
                sortOptionView.setVisibility(View.GONE);
                showGarageBackgroundText(getNoResultsText(), false);
            } else {
                toggleGarageBackgroundViewVisibility(false);
            }
            updateActionBarConfig();
        }
    }

    /**
     * After a sync, a signed-in user goes straight to the ready state, which reloads local data.
     * Otherwise the signed-out state is shown.
     */
    private void syncComplete() {
        if (userIsLoggedIn()) {
            setViewWhenReady();
        } else {
            setViewWhenSignedOut();
            // setViewWhenReady already updates the action bar, so only this branch needs the
            // explicit call.
            updateActionBarConfig();
        }
    }

    /**
     * Save is always off. Select is turned on only when the list exists and holds at least one
     * item.
     */
    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        ActionBarConfiguration config = new ActionBarConfiguration();
        config.saveEnabled = false;

        View view = getView();
        AbsListView listView = getResultsView(view);
        if (listView != null && listView.getCount() > 0) {
            config.selectEnabled = true;
        }
        return config;
    }

    /**
     * Final so the four base events are always registered. Subclasses add more through
     * getExtraEventsToListenFor, which may return null.
     */
    @Override
    public final List<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> events = new ArrayList<>();
        events.add(SystemEvent.SYNC_COMPLETE);
        events.add(SystemEvent.REFRESH);
        events.add(SystemEvent.SELECTION_PICKER);
        events.add(SystemEvent.GARAGE_DELETE_PROMPT_DISMISSED);
        List<SystemEvent> extraEvents = getExtraEventsToListenFor();
        if (extraEvents != null) {
            events.addAll(extraEvents);
        }
        return events;
    }

    public abstract List<SystemEvent> getExtraEventsToListenFor();

    public abstract void doOnEvent(SystemEvent event, Map<EventKey, Object> data);

    /**
     * Final: the four base events are handled here and never reach doOnEvent; only other events
     * are passed on.
     */
    @Override
    public final void onEvent(SystemEvent event, Map<EventKey, Object> data) {
        switch (event) {
            case SYNC_COMPLETE:
                syncComplete();
                break;
            case REFRESH:
                refresh();
                break;
            case GARAGE_DELETE_PROMPT_DISMISSED:
                LinkTracker.trackGarageDeleteCancel(getEventBus(), getNavigationRoute());
                break;
            case SELECTION_PICKER:
                // startActionMode does nothing while a refresh or sync is running or when an
                // action mode is already open.
                startActionMode();
                clearCompareFullPageAd();
                break;
            default:
                doOnEvent(event, data);
                break;
        }
    }

    /**
     * Empty hook that runs when the selection picker opens; subclasses override it.
     */
    protected void clearCompareFullPageAd() {

    }

    @Override
    protected ActionMode.Callback getActionModeCallback() {
        return actionModeCallback;
    }

    /**
     * Kept in a field so getActionModeCallback hands out the same instance each time; it is nulled
     * in onDestroy.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // While selecting, pull-to-refresh and the left drawer are disabled, any compare view is
        // dismissed, the adapter enters selection mode and the sort controls are hidden. Returning
        // true lets the action mode start.
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            toggleRefreshEnabled(false);
            dismissCompare();
            ((BaseEventActivity) getActivity()).disableLeftDrawer();
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            AbsListView listView = getResultsView(getView());
            if (listView != null) {
                startSelectionMode(listView);
                if (sortOptionView != null) {
                    sortOptionView.setSortVisibility(false);
                }
            }
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Only the remove item is handled here; returning false leaves any other item
            // unhandled by this callback.
            switch (menuItem.getItemId()) {
                case R.id.menu_remove:
                    removeSelectedItems();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        // Clears the adapter's selections, shows the sort controls, resets actionMode so
        // isInSelectionMode turns false, shows the compare button and re-enables pull-to-refresh.
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            AbsListView listView = getResultsView(getView());
            if (listView != null) {
                clearSelection(listView);
                if (sortOptionView != null) {
                    sortOptionView.setSortVisibility(true);
                }
            }
            AbstractGarageFragment.this.actionMode = null;
            showCompareButton();
            if (sortOptionView != null) {
                sortOptionView.setSortVisibility(true);
            }
            toggleRefreshEnabled(true);
        }
    };

    /**
     * Empty hook called when an action mode opens; subclasses override it.
     */
    protected void dismissCompare() {

    }

    /**
     * Empty hook called when an action mode ends; subclasses override it.
     */
    protected void showCompareButton() {

    }

    protected abstract void removeSelectedItems();

    /**
     * Sets the star image (syncing or empty) and the message, then shows the background panel,
     * which hides the header and list. An OutOfMemoryError while setting the image is caught and
     * logged, so the text still appears.
     */
    private void showGarageBackgroundText(String text, boolean syncing) {
        View view = getView();
        if (view != null) {
            try {
                ImageView backgroundView = (ImageView) view.findViewById(R.id.garageBackgroundStar);
                backgroundView.setImageResource(syncing ? R.drawable.syncing_star : R.drawable.non_saved_star);
            } catch (OutOfMemoryError e) {
                MemoryHelper.logMemoryToCrashlytics();
            }
            View garageBackgroundView = getGarageBackgroundView(view);
            if (garageBackgroundView != null) {
                TextView backgroundText = (TextView) garageBackgroundView.findViewById(R.id.garageBackgroundText);
                backgroundText.setText(text);
                toggleGarageBackgroundViewVisibility(true);
            }
        }
    }

    /**
     * The background and the list are shown one at a time: showing the background hides the header
     * and the swipe container, and hiding it brings them back.
     */
    private void toggleGarageBackgroundViewVisibility(boolean showBackground) {
        View view = getView();
        View backgroundView = getGarageBackgroundView(view);
        if (view != null && backgroundView != null) {
            backgroundView.setVisibility(showBackground ? View.VISIBLE : View.GONE);
            // Hide the header and the list while the background is shown
            toggleHeaderVisibility(view, !showBackground);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setVisibility(showBackground ? View.GONE : View.VISIBLE);
        }
    }

    private void showGarageView() {
        toggleNotLoggedInVisibility(false);
    }

    /**
     * Passing false releases media first, even when there is no view. The signed-out and garage
     * panels are always set opposite to each other, and the header follows the garage panel.
     */
    private void toggleNotLoggedInVisibility(boolean showNotLoggedin) {
        View view = getView();
        if (!showNotLoggedin) {
            clearMedia();
        }
        if (view != null) {
            View notLoggedInView = view.findViewById(R.id.not_logged_in_view);
            View garageView = view.findViewById(R.id.garage_view);
            if (notLoggedInView != null) {
                notLoggedInView.setVisibility(showNotLoggedin ? View.VISIBLE : View.GONE);
            }
            if (garageView != null) {
                garageView.setVisibility(showNotLoggedin ? View.GONE : View.VISIBLE);
            }
            toggleHeaderVisibility(view, !showNotLoggedin);
        }
    }

    /**
     * Header visibility is always the opposite of the spinner's.
     */
    private void toggleSpinnerVisibility(View view, boolean showSpinner) {
        if (view != null) {
            View spinner = view.findViewById(R.id.searchPerformSpinner);
            if (spinner != null) {
                spinner.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
            }
            toggleHeaderVisibility(view, !showSpinner);
        }
    }

    private void toggleHeaderVisibility(View view, boolean showHeader) {
        if (view != null) {
            View header = view.findViewById(R.id.garage_header);
            if (header != null) {
                header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            }
        }
    }

    private View getGarageBackgroundView(View view) {
        return view != null ? view.findViewById(R.id.garageBackgroundView) : null;
    }

    /**
     * Returns the option saved by onSaveInstanceState, or the subclass default when there is no
     * bundle or the key is absent.
     */
    protected SortOption getSelectedSortOption(Bundle savedInstanceState) {
        SortOption sortOption = null;
        if (savedInstanceState != null) {
            sortOption = (SortOption) savedInstanceState.getSerializable("keySortOption");
        }

        if (sortOption == null) {
            sortOption = getDefaultSortOption();
        }
        return sortOption;
    }

    /**
     * super runs first and finishes any open action mode before sortOptionView is nulled. Media is
     * released afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearMedia();
        sortOptionView = null;
        userToken = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionModeCallback = null;
        sortOptionModel = null;
    }
}
