/*
 * Base fragment for list screens with pull-to-refresh and multi-row selection through an action
 * mode. setupAdapter wraps the adapter's click listener: while an action mode is open a tap
 * toggles the row, otherwise it reaches the adapter. The selection itself lives in an
 * AbstractSelectionAdapter, which the list's adapter must be. The refreshing flag, the action-mode
 * state and the selected positions are written to the saved bundle and replayed in
 * onActivityCreated, once the view exists.
 */
package ie.telsario.android.ui.garage;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ie.telsario.android.ui.BaseNavigationFragment;

import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

public abstract class MultiSelectFragment extends BaseNavigationFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String IN_ACTION_MODE_KEY = "inActionModeKey";

    /**
     * Non-null while an action mode is open; isInSelectionMode and tap routing both read it.
     */
    protected ActionMode actionMode;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in step with the swipe spinner by setRefreshing.
     */
    protected boolean refreshing;

    /**
     * Called from onCreateView with the newly inflated view. setRefreshing runs even without a
     * bundle, so the spinner matches the flag from the start.
     */
    protected void restoreStateOnCreateView(View inflatedView, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            refreshing = savedInstanceState.getBoolean("Refreshing");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.swipe_container);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.blue, R.color.red);
        }
        setRefreshing(refreshing);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreSelectMode(savedInstanceState);
    }

    /**
     * Acts only when positions were saved, and onSaveInstanceState saves them only while an action
     * mode is open. The action mode starts first so that handleMultiSelect can set its title. Each
     * saved position is then toggled once.
     */
    protected void restoreSelectMode(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<Integer> selections = getSelectedItemIndexes(savedInstanceState);
            if (selections != null) {
                if (isInActionMode(savedInstanceState)) {
                    startActionMode();
                }
                for (int selection : selections) {
                    handleMultiSelect(selection);
                }
            }
        }
    }

    protected void toggleRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(enabled);
    }

    protected void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("Refreshing", refreshing);
            AbsListView view = getResultsView(getView());
            // Selections are saved only when an action mode is open and the list exists.
            boolean inActionMode = actionMode != null && view != null;
            if (inActionMode) {
                outState.putBoolean(IN_ACTION_MODE_KEY, true);
                saveSelectedItems(view, outState);
            }
        }
    }

    protected void saveSelectedItems(AbsListView listView, Bundle out) {
        // The adapter is cast to AbstractSelectionAdapter. Its selections are copied, so later
        // taps do not change the bundle; for example, [2, 5] is written under "keySelectedItems".
        AbstractSelectionAdapter listAdapter = (AbstractSelectionAdapter) listView.getAdapter();
        if (listAdapter != null) {
            out.putIntegerArrayList("keySelectedItems", new ArrayList<>(listAdapter.getSelections()));
        }
    }

    /**
     * Does nothing while busy, with no activity, or when an action mode is already open. An
     * exception from starting the mode is caught, and actionMode stays null.
     */
    protected void startActionMode() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (!isProcessing() && activity != null && actionMode == null) {
            try {
                actionMode = activity.startActionMode(getActionModeCallback());
            } catch (Exception ignored) {}
        }
    }

    protected boolean isInSelectionMode() {
        return actionMode != null;
    }

    /**
     * Toggles the row, then titles the action mode with the new count; for example, two selected
     * rows give "2 selected". With none left, the title is cleared.
     */
    protected void handleMultiSelect(int position) {
        int itemsSelected = itemSelected(position);
        if (actionMode != null) {
            if (itemsSelected > 0) {
                actionMode.setTitle(itemsSelected + " selected");
            } else {
                actionMode.setTitle(null);
            }
        }
    }

    protected void startSelectionMode(AbsListView listView) {
        if (listView != null) {
            AbstractSelectionAdapter listViewAdapter = (AbstractSelectionAdapter) listView.getAdapter();
            if (listViewAdapter != null) {
                listViewAdapter.setInSelectionMode(true);
            }
        }
    }

    /**
     * The list must already hold an AbstractSelectionAdapter.
     */
    protected void clearSelection(AbsListView listView) {
        ((AbstractSelectionAdapter) listView.getAdapter()).clearSelection();
    }

    protected abstract BaseAdapter getAdapter();

    protected abstract boolean isProcessing();

    protected abstract ActionMode.Callback getActionModeCallback();


    /**
     * The adapter from getAdapter must also implement AdapterView.OnItemClickListener, because it
     * handles taps outside selection mode.
     */
    protected void setupAdapter(View inflatedView) {
        BaseAdapter adapter = getAdapter();
        AbsListView listView = getResultsView(inflatedView);
        if (listView != null) {
            listView.setAdapter(adapter);
            ActionItemClickListener actionItemClickListener
                    = new ActionItemClickListener((AdapterView.OnItemClickListener) adapter);
            listView.setOnItemClickListener(actionItemClickListener);
        }
    }

    /**
     * Every list screen here uses the android.R.id.list id. A null view gives null, so callers can
     * pass getView() whether or not the view exists.
     */
    protected AbsListView getResultsView(View inflatedView) {
        return inflatedView != null ? (AbsListView) inflatedView.findViewById(android.R.id.list) : null;
    }

    /**
     * Checks the mode on each tap, so entering or leaving selection mode needs no listener swap.
     */
    public final class ActionItemClickListener implements AdapterView.OnItemClickListener {

        private final AdapterView.OnItemClickListener itemClickListener;

        public ActionItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isInSelectionMode()) {
                handleMultiSelect(position);
            } else {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
    }

    /**
     * Returns the selected count after the toggle, or 0 when there is no list or adapter.
     */
    protected int itemSelected(int position) {
        int numItemsSelected = 0;
        AbsListView listView = getResultsView(getView());
        if (listView != null) {
            AbstractSelectionAdapter resultListAdapter = (AbstractSelectionAdapter) listView.getAdapter();
            if (resultListAdapter != null) {
                resultListAdapter.selectItem(position);
                numItemsSelected = resultListAdapter.getSelections().size();
            }
        }
        return numItemsSelected;
    }

    protected boolean isInActionMode(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(IN_ACTION_MODE_KEY);
    }

    protected List<Integer> getSelectedItemIndexes(Bundle savedInstanceState) {
        return savedInstanceState == null ? null : savedInstanceState.getIntegerArrayList("keySelectedItems");
    }

    /**
     * Finishes any open action mode while the view still exists, then drops the view-bound
     * references.
     */
    @Override
    public void onDestroyView() {
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
        swipeRefreshLayout = null;
        actionMode = null;
    }
}
