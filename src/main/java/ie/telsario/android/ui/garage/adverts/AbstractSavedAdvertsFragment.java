/*
 * Base screen for one channel's saved vehicle adverts, where the user can pick adverts to compare
 * or to delete. In onViewCreated, setupComparePanel builds the CompareController that holds
 * compare state, and its callback switches refresh, sort visibility, selection mode and the back
 * listener on and off together. Data comes back as SAVED_VEHICLES_RETRIEVED in doOnEvent. That
 * handler fills the adapter and then either restores compare selections or opens compare for a
 * full page ad. The compare flag and full page ad are saved in onSaveInstanceState and read again
 * in onViewCreated and onActivityCreated. Those two methods need the controller, which
 * onDestroyView sets back to null.
 */
package ie.telsario.android.ui.garage.adverts;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.GarageVehicleSortOption;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.garage.AbstractGarageFragment;
import ie.telsario.android.ui.garage.AbstractSelectionAdapter;
import ie.telsario.android.ui.garage.compare.CompareController;
import ie.telsario.android.ui.navigation.BackButtonListener;
import ie.telsario.android.ui.sort.SortOptionModel;
import ie.telsario.android.util.ATCollectionUtils;
import ie.telsario.android.util.AndroidUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public abstract class AbstractSavedAdvertsFragment extends AbstractGarageFragment implements BackButtonListener {

    /**
     * Bundle key for the compare mode flag. It is only written when the flag is true, so a missing
     * key reads back as false.
     */
    private static final String IN_COMPARE_KEY = "inCompareKey";

    /**
     * Bundle key for the full page ad saved on rotation. Fragment arguments carry the same ad
     * under a different literal key, "keyCompareFpa".
     */
    private static final String KEY_COMPARE_FULL_PAGE_AD = "keyCompareFullPageAd";

    private SavedAdvertsAdapter savedAdvertsAdapter;

    private CompareController compareController;

    /**
     * Events this fragment takes on top of the base class set; each one is handled in doOnEvent.
     */
    @Override
    public List<SystemEvent> getExtraEventsToListenFor() {
        return Arrays.asList(SystemEvent.SAVED_VEHICLES_RETRIEVED, SystemEvent.NO_CONNECTION,
                SystemEvent.ADVERTS_DELETE_PROMPT_POSITIVE_CLICKED, SystemEvent.UNSELECT_ITEM);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedAdvertsAdapter = new SavedAdvertsAdapter(getApplication(), false);
        // The sort model is an inherited field. It is built from the subclass's channel and sort
        // options, and the plurals resource is used for the count label.
        sortOptionModel = new SortOptionModel(getChannel(), getSortOptions(), R.plurals.savedAdvertsCount);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortOptionModel.setSelectedSortOption(getSelectedSortOption(savedInstanceState));
        // The adapter is created in onCreate and outlives the view, so selections left from an
        // earlier view are dropped here.
        savedAdvertsAdapter.clearSelection();
        // Must run before the branches below, because it is what creates compareController.
        setupComparePanel(view);
        // Saved state takes precedence over the arguments, so after recreation the ad from the
        // arguments is not applied again, even if none was saved.
        if (savedInstanceState != null) {
            final FullPageAd fpa = (FullPageAd) savedInstanceState.getSerializable(KEY_COMPARE_FULL_PAGE_AD);
            compareController.setCompareFullPageAd(fpa);
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                compareController.setCompareFullPageAd((FullPageAd) arguments.getSerializable("keyCompareFpa"));
            }
        }
    }

    @Override
    protected void doPause() {
        super.doPause();
        // The back listener is added again by the compare callback's onStart or by
        // restoreCompareMode.
        removeBackButtonListener(this);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the flag is restored here. The selections are reapplied by restoreCompareMode
            // once SAVED_VEHICLES_RETRIEVED finds the controller in compare mode.
            final boolean inCompareMode = savedInstanceState.getBoolean(IN_COMPARE_KEY);
            compareController.setIsInCompareMode(inCompareMode);
        }
        // The compare button stays hidden while a delete action mode is active.
        if (actionMode == null) {
            showCompareButton();
        }
    }

    /**
     * Reapplies compare state after the list reloads, but only if the controller holds no items.
     * The full page ad goes in first unless its advert id is already among the selected ids, which
     * avoids adding it twice. Then each selected position is pushed to the controller. If the
     * controller already has items, only the back listener is registered again. Sort is hidden in
     * both cases.
     */
    private void restoreCompareMode() {
        if (compareController.isEmpty()) {
            final List<Integer> selections = savedAdvertsAdapter.getSelections();
            final List<String> selectedIds = savedAdvertsAdapter.getSelectedIds();
            final FullPageAd fullPageAd = compareController.getCompareFullPageAd();
            // With no stored selections, compare mode is not started at all.
            if (selections != null) {
                compareController.startCompareMode();
                if (fullPageAd != null) {
                    if (!selectedIds.contains(fullPageAd.getAdvertId())) {
                        compareController.selectItem(fullPageAd);
                    }
                }
                final int count = savedAdvertsAdapter.getCount();
                for (final Integer selection : selections) {
                    if (selection < count) {
                        selectItem(selection);
                    } else {
                        // Positions beyond the adapter's count are only marked as selected in the adapter
                        savedAdvertsAdapter.selectItem(selection);
                    }
                }
            }
        } else {
            addBackButtonListener(AbstractSavedAdvertsFragment.this);
        }
        if (sortOptionView != null) {
            sortOptionView.setSortVisibility(false);
        }
    }

    /**
     * Marks the full page ad's row in the adapter when it is not already selected. indexOf depends
     * on equals matching the FullPageAd against list entries, and -1 means it is not in the list.
     */
    private void selectFullPageAd() {
        final FullPageAd compareFullPageAd = compareController.getCompareFullPageAd();
        if (compareFullPageAd != null) {
            final List<String> advertIds = savedAdvertsAdapter.getSelectedIds();
            if (!advertIds.contains(compareFullPageAd.getAdvertId())) {
                final int index = savedAdvertsAdapter.getVehicles().indexOf(compareFullPageAd);
                if (index != -1) {
                    savedAdvertsAdapter.selectItem(index);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        final View rootView = getView();
        final AbsListView listView = getResultsView(rootView);
        // The controller is null after onDestroyView, and the state can be saved after that.
        if (outState != null && compareController != null) {
            final boolean isInCompareMode = compareController.isInCompareMode();
            // Outside compare mode nothing is written, so restoring later falls back to a normal
            // view.
            if (isInCompareMode && listView != null) {
                outState.putBoolean(IN_COMPARE_KEY, true);
                saveSelectedItems(listView, outState);

                final FullPageAd fpa = compareController.getCompareFullPageAd();
                if (fpa != null) {
                    outState.putSerializable(KEY_COMPARE_FULL_PAGE_AD, fpa);
                }
            }
        }
    }

    /**
     * Labels the expand button for CARS, BIKES or VANS; any other channel keeps the label from the
     * layout. It then wires a callback into a new CompareController built over the compare panel,
     * the button and the compare list.
     */
    private void setupComparePanel(final View rootView) {
        final View comparePanel = rootView.findViewById(R.id.compareContainer);
        final Button expandCompareButton = (Button) rootView.findViewById(R.id.expandCompareBtn);
        final Channel channel = getChannel();
        if (channel != null) {
            switch (channel) {
                case CARS:
                    expandCompareButton.setText(R.string.compare_cars);
                    break;
                case BIKES:
                    expandCompareButton.setText(R.string.compare_bikes);
                    break;
                case VANS:
                    expandCompareButton.setText(R.string.compare_vans);
                    break;
                default:
                    break;
            }
        }
        final AbsListView listView = (AbsListView) rootView.findViewById(R.id.compareList);

        final CompareController.Callback callback = new CompareController.Callback() {
            @Override
            public void onStart() {
                // Any open delete action mode is finished first, so delete selection and compare
                // selection never run at the same time.
                if (actionMode != null) {
                    actionMode.finish();
                }
                toggleRefreshEnabled(false);
                if (sortOptionView != null) {
                    sortOptionView.setSortVisibility(false);
                }
                final AbsListView resultsView = getResultsView(rootView);
                if (resultsView != null) {
                    // The start of compare is tracked only when there is a results view to switch
                    // into selection mode.
                    LinkTracker.trackStartCompareButton(getEventBus(), getNavigationRoute());
                    startSelectionMode(resultsView);
                }
                addBackButtonListener(AbstractSavedAdvertsFragment.this);
            }

            @Override
            public void onClose() {
                // Reverses onStart: refresh comes back on, selections are cleared, the back
                // listener is removed and sort is shown again.
                toggleRefreshEnabled(true);
                final AbsListView gridView = getResultsView(rootView);
                if (gridView != null) {
                    clearSelection(gridView);
                }
                removeBackButtonListener(AbstractSavedAdvertsFragment.this);
                if (sortOptionView != null) {
                    sortOptionView.setSortVisibility(true);
                }
            }

            @Override
            public void onAnimationOut() {
                // Removes the bottom padding once the panel has animated away.
                collapsePadding();
            }

            @Override
            public void onAnimationIn() {
                // Pads the list by the panel's height so the last rows are not hidden behind the
                // panel.
                expandPadding(comparePanel.findViewById(R.id.comparePanel));
            }

            @Override
            public boolean isBusy() {
                // Lets the controller check whether the fragment is still processing.
                return isProcessing();
            }
        };
        compareController = new CompareController(comparePanel, expandCompareButton, listView, callback, channel,
                getNavigationRoute());
    }

    protected abstract Channel getChannel();

    protected abstract GarageVehicleSortOption[] getSortOptions();

    @Override
    protected void dismissCompare() {
        if (compareController != null) {
            compareController.closeCompareMode();
            compareController.toggleVisibility(View.GONE);
        }
    }

    @Override
    protected void showCompareButton() {
        if (compareController != null) {
            compareController.toggleVisibility(View.VISIBLE);
        }
    }

    private void collapsePadding() {
        final View rootView = getView();
        if (rootView != null) {
            final View container = rootView.findViewById(R.id.swipe_container);
            container.setPadding(0, 0, 0, 0);
        }
    }

    private void expandPadding(final View panel) {
        final View rootView = getView();
        if (rootView != null) {
            final View container = rootView.findViewById(R.id.swipe_container);
            // The height is read at call time, so a panel that has not been laid out yet gives
            // zero padding.
            container.setPadding(0, 0, 0, panel.getHeight());
        }
    }

    @Override
    protected void handleMultiSelect(final int position) {
        if (compareController.isInCompareMode()) {
            // When the controller is full, a tap is still accepted on a row that is already
            // selected, so the user can deselect. New rows are refused. Outside compare mode the
            // base class handles the tap.
            if (!compareController.isFull() || isItemSelected(position)) {
                itemSelected(position);
                selectItem(position);
            }
        } else {
            super.handleMultiSelect(position);
        }
    }

    private boolean isItemSelected(final int position) {
        final View rootView = getView();
        final AbsListView listView = getResultsView(rootView);
        if (listView != null) {
            // Assumes the list's adapter is an AbstractSelectionAdapter, and reads its selected
            // positions directly.
            final AbstractSelectionAdapter adapter = (AbstractSelectionAdapter) listView.getAdapter();
            final List<Integer> selections = adapter.getSelections();
            return selections.contains(position);
        }
        return false;
    }

    @Override
    protected boolean isInSelectionMode() {
        // Compare mode counts as selection mode along with whatever the base class treats as one.
        return super.isInSelectionMode() || compareController != null && compareController.isInCompareMode();
    }

    private void selectItem(final int position) {
        // Assumes every adapter item is a SavedVehicle.
        final SavedVehicle vehicle = (SavedVehicle) savedAdvertsAdapter.getItem(position);
        compareController.selectItem(vehicle);
    }

    @Override
    protected void getData() {
        fireEvent(SystemEvent.REQUEST_SAVED_VEHICLES);
    }

    @Override
    protected void getLocalData() {
        fireEvent(SystemEvent.GET_SAVED_VEHICLES);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return savedAdvertsAdapter;
    }

    @Override
    protected SystemEvent getOpenEvent() {
        return SystemEvent.OPEN_SAVED_ADVERTS;
    }

    @Override
    protected String getNoResultsText() {
        final Channel channel = getChannel();
        // Here the channel must not be null, unlike in setupComparePanel.
        return getResources().getString(R.string.no_saved_adverts, channel.getPluralisedName());
    }

    @Override
    protected void clearResults() {
        savedAdvertsAdapter.clearVehicles();
    }

    @Override
    public void doOnEvent(final SystemEvent systemEvent, final Map<EventKey, Object> parameters) {
        switch (systemEvent) {
        case SAVED_VEHICLES_RETRIEVED:

            // Unchecked cast of the event parameter to a list.
            final List<SavedVehicle> vehicles = (List<SavedVehicle>) EventBus.getParameter(EventKey.GARAGE_VEHICLES,
                    parameters);
            // The list is sorted with the sort option currently selected, so sortOptionView must
            // exist by the time data arrives.
            savedAdvertsAdapter.setSavedAdverts(getChannel(), vehicles,
                    (GarageVehicleSortOption) sortOptionView.getSelectedSortOption());
            updateView();
            setRefreshing(false);
            // Compare mode restored from saved state gets its selections back. Otherwise a pending
            // full page ad opens compare and its row is marked.
            if (compareController.isInCompareMode()) {
                restoreCompareMode();
            } else {
                compareController.openCompareWithFullPageAd();
                selectFullPageAd();
            }
            // Tracking runs after the adapter is filled, so the vehicle count it sends is current.
            sendPageTrack();
            break;
        case NO_CONNECTION:
            ATDialogFactory.showAlertDialog(R.string.no_connection_title, R.string.no_connection_message,
                    getFragmentManager());
            break;
        case ADVERTS_DELETE_PROMPT_POSITIVE_CLICKED:
            LinkTracker.trackGarageDeleteConfirm(getEventBus(), getNavigationRoute());
            deleteAdverts();
            break;
        case UNSELECT_ITEM:
            unselectVehicle(parameters);
            break;
        default:
            break;
        }
    }

    /**
     * Handles the compare panel removing a vehicle. If the adapter finds no matching row to
     * deselect, the vehicle is treated as the full page ad and cleared from the controller.
     */
    private void unselectVehicle(final Map<EventKey, Object> parameters) {
        final ComparableVehicle vehicle = (ComparableVehicle) EventBus.getParameter(EventKey.COMPARE_ADVERT,
                parameters);

        if (savedAdvertsAdapter != null) {
            final boolean isDeselected = savedAdvertsAdapter.unSelectItem(vehicle);
            if (!isDeselected) {
                compareController.clearFullPageAd();
            }
        }
    }

    private void deleteAdverts() {
        // The ids are read before updateListAfterDelete changes the list and its selection.
        final List<String> selectedIds = savedAdvertsAdapter.getSelectedIds();
        fireEvent(SystemEvent.REQUEST_REMOVE_ADVERTS,
                EventBus.createEventParam(EventKey.ADVERT_ID, selectedIds));
        // The list is updated locally without waiting for the remove request to finish.
        savedAdvertsAdapter.updateListAfterDelete();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void sendPageTrack() {
        PageTracker.trackGarage(getEventBus(), getNavigationRoute(), savedAdvertsAdapter.getCount(),
                sortOptionView.getSelectedSortOption());
    }

    @Override
    protected SortOption getDefaultSortOption() {
        return GarageVehicleSortOption.RECENTLY_ADDED;
    }

    @Override
    protected AdapterView.OnItemSelectedListener getSortOptionClickListener() {
        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final GarageVehicleSortOption sortOption = (GarageVehicleSortOption) parent
                        .getItemAtPosition(position);
                final AbsListView listView = getResultsView(getView());
                // Reacts only when the chosen position differs from the current sort, so picking
                // the same option again does not re-sort or send tracking.
                if (sortOptionView != null && sortOptionView.isNotSelected(position) && listView != null) {
                    sortOptionView.setSelectedSortOption(sortOption);
                    savedAdvertsAdapter.sortAdverts(sortOption);
                    // Posted so the jump to the top happens after the list has been redrawn in the
                    // new order.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    });
                    sendPageTrack();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // do nothing
            }
        };
    }

    @Override
    protected void removeSelectedItems() {
        final List<String> selectedIds = savedAdvertsAdapter.getSelectedIds();
        if (ATCollectionUtils.isNotEmpty(selectedIds)) {
            showDeleteDialog(selectedIds);
        } else {
            final String message = getResources().getString(R.string.delete_advert_toast,
                    getChannel().getPluralisedName());
            AndroidUtils.displayPopUpMessage(getActivity(), message, true);
        }
    }

    private void showDeleteDialog(final List<String> selectedIds) {
        final Resources r = getResources();
        // The count drives both the plural choice and the text. For example, 3 selections in a
        // channel whose singular name is "car" give quantity 3 and the argument "3 car".
        final int vehicleCount = selectedIds.size();
        // Yes sends ADVERTS_DELETE_PROMPT_POSITIVE_CLICKED, which doOnEvent turns into
        // deleteAdverts. Both No and dismissal send GARAGE_DELETE_PROMPT_DISMISSED.
        ATDialogFactory.showPromptDialog(R.string.delete,
                r.getQuantityString(R.plurals.deleteSavedItemsDialogText, vehicleCount, vehicleCount + " "
                        + getChannel().getSingularName()), r.getString(R.string.yes), r.getString(R.string.no),
                SystemEvent.ADVERTS_DELETE_PROMPT_POSITIVE_CLICKED, SystemEvent.GARAGE_DELETE_PROMPT_DISMISSED,
                SystemEvent.GARAGE_DELETE_PROMPT_DISMISSED, getFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created again in onCreate.
        savedAdvertsAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is rebuilt by setupComparePanel when the next view is created.
        compareController = null;
    }

    @Override
    protected void clearCompareFullPageAd() {
        compareController.clearFullPageAd();
    }

    @Override
    public void onBack() {
        // Back only closes compare mode; it does nothing when compare mode is not active.
        if (compareController != null && compareController.isInCompareMode()) {
            compareController.closeCompareMode();
        }
    }

}
