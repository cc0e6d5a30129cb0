/*
 * Shows one channel's saved searches in the garage, driven by events. getData and getLocalData
 * fire requests tagged with the subclass's channel, and the SAVED_SEARCHES_RETRIEVED reply fills
 * the shared adapter, sorted by the current sort option. The same reply then refreshes the view,
 * sends page tracking and decides whether the alerts tooltip shows. Deleting goes through a prompt
 * whose positive event leads to the remove request. The tooltip shows only when its preference
 * allows it, notifications are off and some search has alerts; closing it clears that preference
 * and animates a collapse.
 */
package ie.telsario.android.ui.garage.searches;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.SavedSearchSortOption;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.garage.AbstractGarageFragment;
import ie.telsario.android.ui.sort.SortOptionModel;
import ie.telsario.android.util.ATCollectionUtils;
import ie.telsario.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Subclasses only supply the channel through getChannel; everything else about listing, sorting
 * and deleting is shared here.
 */
public abstract class SavedSearchesFragment extends AbstractGarageFragment {

    /**
     * Created in onCreate and used by the event handlers, the sort listener and the delete flow;
     * it also holds the search whose alert settings are being managed.
     */
    private SavedSearchesAdapter savedSearchesAdapter;

    private View.OnClickListener toolTipCrossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the preference stops showHideToolTip from showing the tooltip on later
            // retrievals, because it requires isToolTipVisible.
            getApplication().getApplicationPreferences().setTooltipVisible(false);
            collapseToolTip();
        }
    };

    private View.OnClickListener toolTipTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fireEvent(SystemEvent.OPEN_MANAGE_ALERTS);
        }
    };

    @Override
    public List<SystemEvent> getExtraEventsToListenFor() {
        // These four events match the cases in doOnEvent; any other event falls through the switch
        // and does nothing.
        List<SystemEvent> events = new ArrayList<SystemEvent>();
        events.add(SystemEvent.SAVED_SEARCHES_RETRIEVED);
        events.add(SystemEvent.SEARCHES_DELETE_PROMPT_POSITIVE_CLICKED);
        events.add(SystemEvent.PREF_DIALOG_CANCELLED);
        events.add(SystemEvent.MANAGE_ALERTS_SETTINGS);
        return events;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras come from the hosting activity's intent, so highlighting depends on what
        // launched that activity.
        Bundle extras = getActivity().getIntent().getExtras();

        savedSearchesAdapter = new SavedSearchesAdapter(getApplication(), getFragmentManager());
        // The key is optional, and without it nothing is highlighted; the value is cast to
        // String[], so whoever sets it must store a String array.
        if (extras != null && extras.containsKey("foundSavedSearches")) {
            final String[] highlightedSavedSearches = (String[]) extras.getSerializable("foundSavedSearches");
            savedSearchesAdapter.setHighlightedSavedSearches(Arrays.asList(highlightedSavedSearches));
        }

        // The model starts with a null channel; doOnEvent sets the channel when results arrive.
        sortOptionModel = new SortOptionModel(null, SavedSearchSortOption.values(), R.plurals.savedSearchesCount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the sort choice from savedInstanceState through the inherited
        // getSelectedSortOption.
        sortOptionModel.setSelectedSortOption(getSelectedSortOption(savedInstanceState));

        View toolTipCross = findViewById(R.id.ic_alerts_tooltip_cross);
        toolTipCross.setOnClickListener(toolTipCrossClickListener);

        View text = findViewById(R.id.not_receiving_alerts_text);
        text.setOnClickListener(toolTipTextClickListener);
    }

    /**
     * Example: tooltip preference true, notifications false and at least one alert gives VISIBLE.
     * A null notification preference makes BooleanUtils.isFalse return false, so the tooltip is
     * hidden.
     */
    private void showHideToolTip(boolean enabledAlerts){
        final Boolean saveSearchNotificationOn = getApplication().getApplicationPreferences().isSavedSearchNotificationOn();

        if (getApplication().getApplicationPreferences().isToolTipVisible()
                && BooleanUtils.isFalse(saveSearchNotificationOn) && enabledAlerts) {
            findViewById(R.id.alerts_tooltip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.alerts_tooltip).setVisibility(View.GONE);
        }
    }

    /**
     * The channel tags outgoing requests and filters incoming results, so a list retrieved for
     * another channel is not shown here.
     */
    protected abstract Channel getChannel();

    @Override
    protected void getData() {
        fireEvent(SystemEvent.REQUEST_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, getChannel()));
    }

    @Override
    protected void getLocalData() {
        fireEvent(SystemEvent.GET_LOCAL_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, getChannel()));
    }

    @Override
    protected BaseAdapter getAdapter() {
        return savedSearchesAdapter;
    }

    @Override
    protected SystemEvent getOpenEvent() {
        return SystemEvent.OPEN_SAVED_SEARCHES;
    }

    @Override
    protected void clearResults() {
        savedSearchesAdapter.clearSearches();
    }

    @Override
    public void doOnEvent(SystemEvent event, Map<EventKey, Object> params) {
        switch (event) {
            case SAVED_SEARCHES_RETRIEVED:
                // The sort model's channel is updated on every retrieval, even for another
                // channel, before the channel check.
                Channel channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, params);
                sortOptionModel.setChannel(channel);
                if (channel == getChannel()) {
                    @SuppressWarnings("unchecked")
                    List<SavedSearch> savedSearches = (List<SavedSearch>) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
                    // Sorting uses the option shown in sortOptionView, so a reload keeps the
                    // user's chosen ordering.
                    savedSearchesAdapter.setSavedSearches(savedSearches, (SavedSearchSortOption) sortOptionView.getSelectedSortOption());

                    setRefreshing(false);
                    updateView();
                    sendPageTrack();
                    // Tooltip visibility is recomputed from each newly loaded list.
                    checkForEnabledAlerts(savedSearches);
                }
                break;
            case SEARCHES_DELETE_PROMPT_POSITIVE_CLICKED:
                LinkTracker.trackGarageDeleteConfirm(getEventBus(), getNavigationRoute());
                deleteSearches();
                break;
            case PREF_DIALOG_CANCELLED:
                // The user declined to set preferences, so the search awaiting alert setup has its
                // alert flag cleared locally and the list redraws.
                final SavedSearch manageAlertsSavedSearch = savedSearchesAdapter.getManageAlertsSavedSearch();
                if (manageAlertsSavedSearch != null) {
                    manageAlertsSavedSearch.setAlert(false);
                }
                savedSearchesAdapter.notifyDataSetChanged();
                LinkTracker.trackDontWantAlerts(getEventBus());
                break;
            case MANAGE_ALERTS_SETTINGS:
                LinkTracker.trackManageAlertsSettings(getEventBus());
                // Passes the managed search, which may be null if none is pending, wrapped in a
                // SavedSearchAlertAction.
                fireEvent(SystemEvent.OPEN_MANAGE_ALERTS, EventBus.createEventParam(EventKey.MANAGE_ALERTS_ACTION, new SavedSearchAlertAction(savedSearchesAdapter.getManageAlertsSavedSearch())));
                break;
        }
    }

    /**
     * Stops at the first search with alerts on; an empty list yields false and hides the tooltip.
     */
    private void checkForEnabledAlerts(final List<SavedSearch> savedSearches){
        boolean enabledAlerts = false;
        for (SavedSearch savedSearch : savedSearches){
            if(savedSearch.isAlert()){
                enabledAlerts = true;
                break;
            }
        }

        showHideToolTip(enabledAlerts);
    }

    private void deleteSearches() {
        // The ids are read for the request before updateListAfterDelete changes the adapter's
        // list.
        fireEvent(SystemEvent.REQUEST_REMOVE_SEARCH, EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, savedSearchesAdapter.getSelectedIds()));
        savedSearchesAdapter.updateListAfterDelete();
        // Finishing the action mode ends multi-select; it is null when no such mode is active.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void sendPageTrack() {
        // Reports the adapter's current item count together with the sort option that is shown.
        PageTracker.trackGarage(getEventBus(), getNavigationRoute(), savedSearchesAdapter.getCount(), sortOptionView
                .getSelectedSortOption());
    }

    @Override
    protected AdapterView.OnItemSelectedListener getSortOptionClickListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

                final SavedSearchSortOption selectedItem = (SavedSearchSortOption) parent.getItemAtPosition(position);
                final AbsListView resultsView = getResultsView(getView());

                // isNotSelected skips re-sorting when the spinner reports the option already
                // chosen, as spinners do when first laid out.
                if (sortOptionView != null && sortOptionView.isNotSelected(position)) {
                    savedSearchesAdapter.sortSearches(selectedItem);
                    sortOptionView.setSelectedSortOption(selectedItem);
                    // The scroll to the top is posted so it runs after the list has handled the
                    // change from sortSearches.
                    resultsView.post(new Runnable() {
                        public void run() {
                            resultsView.setSelection(0);
                        }
                    });
                    sendPageTrack();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    @Override
    protected String getNoResultsText() {
        return getResources().getString(R.string.no_saved_searches);
    }

    @Override
    protected SortOption getDefaultSortOption() {
        return SavedSearchSortOption.RECENTLY_ADDED;
    }

    @Override
    protected void removeSelectedItems() {
        final List<Integer> selectedIds = savedSearchesAdapter.getSelectedIds();

        // With nothing selected, the delete_saved_search_toast message appears instead of a
        // dialog.
        if (ATCollectionUtils.isNotEmpty(selectedIds)) {
            showDeleteDialog(selectedIds);
        } else{
            AndroidUtils.displayPopUpMessage(getActivity(), getResources().getString(R.string.delete_saved_search_toast), true);
        }
    }

    private void showDeleteDialog(List<Integer> selectedIds) {
        Resources resources = getResources();
        // The plural form follows the selection count, e.g. 3 ids choose the plural form with
        // "Remove 3" as argument. The positive button fires
        // SEARCHES_DELETE_PROMPT_POSITIVE_CLICKED, which doOnEvent turns into deleteSearches; the
        // other two outcomes fire GARAGE_DELETE_PROMPT_DISMISSED.
        ATDialogFactory.showPromptDialog(R.string.delete, resources.getQuantityString(R.plurals.deleteSavedSearchesDialogText, selectedIds.size(), "Remove " + selectedIds.size()),
                resources.getString(R.string.yes), resources.getString(R.string.no), SystemEvent.SEARCHES_DELETE_PROMPT_POSITIVE_CLICKED, SystemEvent.GARAGE_DELETE_PROMPT_DISMISSED, SystemEvent.GARAGE_DELETE_PROMPT_DISMISSED, getFragmentManager());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter and both listeners; as anonymous inner classes, the listeners hold a
        // reference to this fragment.
        savedSearchesAdapter = null;
        toolTipCrossClickListener = null;
        toolTipTextClickListener = null;
    }

    private void collapseToolTip(){
        final LinearLayout toolTipView = (LinearLayout) findViewById(R.id.alerts_tooltip);

        if(toolTipView != null){
            // The height is captured once, before the frames change the layout params, as the
            // starting size.
            final int initialHeight = toolTipView.getMeasuredHeight();

            Animation animation = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame sets GONE instead of height 0. Earlier frames shrink
                    // linearly, e.g. 120px at time 0.25 gives 120 - 30 = 90.
                    if(interpolatedTime == 1){
                        toolTipView.setVisibility(View.GONE);
                    }else{
                        toolTipView.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                        toolTipView.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    // Returning true tells the animation that bounds change on every frame, so
                    // layout is redone.
                    return true;
                }
            };

            // one millisecond per density-independent pixel of height
            animation.setDuration((int)(initialHeight / toolTipView.getContext().getResources().getDisplayMetrics().density));
            toolTipView.startAnimation(animation);
        }
    }
}
