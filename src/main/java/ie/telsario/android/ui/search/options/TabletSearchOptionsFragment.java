/*
 * Shows a tablet side panel listing the choices for one search refinement, or the user's saved
 * searches, and drives it from event-bus events. openSearchOptions and
 * openSavedSearchesOptionsView choose an adapter and set the shared fields refinement, parameter
 * and isSavedSearchesOpen. showOptionsView then binds that adapter to the list, sets the heading,
 * adds a confirm footer for multi-select refinements and registers for back presses.
 * closeSearchOptionsView hides the panel, and resetRefinement clears the shared state. The same
 * fields go into the saved-state bundle, and restoreView rebuilds the panel from them without
 * animation.
 */
package ie.telsario.android.ui.search.options;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchFormType;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.options.GroupedSearchOptionList;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.navigation.BackButtonListener;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.search.options.adapter.GroupedSearchOptionsAdapter;
import ie.telsario.android.ui.search.options.adapter.IndexListAdapter;
import ie.telsario.android.ui.search.options.adapter.SavedSearchOptionsListAdapter;
import ie.telsario.android.ui.search.options.adapter.SelectOptionAdapter;
import ie.telsario.android.ui.search.options.adapter.TabletSearchOptionsListAdapter;
import ie.telsario.android.util.ATCollectionUtils;
import ie.telsario.android.util.formatters.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

/**
 * Registered as a back-button listener only while the panel is showing, so that onBack closes it.
 */
public class TabletSearchOptionsFragment extends BaseFragment implements BackButtonListener {
    /**
     * Adapter for the list now on screen; it is null after a close or destroy, and showOptionsView
     * does nothing while it is null.
     */
    private SelectOptionAdapter searchOptionsAdapter;
    private SearchRefinement refinement;
    private SearchFormParameter parameter;
    /**
     * Result count kept as the string from SearchCriteria, or "0" when there are no results;
     * setTotalCount parses it.
     */
    private String totalCount;
    /**
     * True only while the saved-search list is shown; refinement and parameter are null in that
     * mode.
     */
    private boolean isSavedSearchesOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_search_options, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bundle is null on first creation, so state is rebuilt only when the fragment is
        // re-created.
        if (savedInstanceState != null) {
            restoreView(savedInstanceState);
        }
    }

    /**
     * Reads back the keys written by onSaveInstanceState. The presence of keySavedSearches selects
     * saved-search mode, because that key is written only when that list was open and a view
     * existed.
     */
    protected final void restoreView(Bundle savedInstanceState) {
        this.totalCount = savedInstanceState.getString("keyTotalCount");
        this.refinement = (SearchRefinement) savedInstanceState.getSerializable("keySearchRefinement");
        this.parameter = (SearchFormParameter) savedInstanceState.getSerializable("keySearchParameter");

        isSavedSearchesOpen = savedInstanceState.containsKey("keySavedSearches");

        if (isSavedSearchesOpen) {
            // Only the options are used here; the ListViewState stored with them is not read back
            // in this method.
            SavedSearchesList savedSearches = (SavedSearchesList) savedInstanceState.getSerializable("keySavedSearches");
            this.searchOptionsAdapter = new SavedSearchOptionsListAdapter(getActivity(),
                                                                          savedSearches.getSavedSearches(),
                                                                          getChannel());

        } else if (this.parameter != null) {
            // setupViewForGroupedRefinement needs the view to attach the index list, so the
            // grouped adapter is built only when a view exists.
            if (SearchOptionsUtil.isGroupedRefinement(refinement)) {
                View view = getView();

                if (view != null) {
                    setupViewForGroupedRefinement(view);
                }

            } else {
                this.searchOptionsAdapter = new TabletSearchOptionsListAdapter((AppCompatActivity) getActivity(),
                                                                               this.refinement,
                                                                               this.parameter);
            }
        }

        // Restores without animation so that the panel reappears in place instead of sliding in
        // again.
        View view = getView();

        if (view != null) {
            View container = view.findViewById(R.id.search_options_list);
            showOptionsView((ListView) container, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("keyTotalCount", this.totalCount);
            outState.putSerializable("keySearchRefinement", this.refinement);
            outState.putSerializable("keySearchParameter", this.parameter);

            // The cast below relies on isSavedSearchesOpen being true only while a
            // SavedSearchOptionsListAdapter is the current adapter. openSavedSearchesOptionsView
            // sets both together, resetRefinement clears both, and opening a refinement clears
            // the flag.
            if (isSavedSearchesOpen) {
                View view = getView();

                if (view != null) {
                    ListView listView = (ListView) view.findViewById(R.id.search_options_list);
                    // The saved-search options are stored together with a ListViewState built from
                    // the current list.
                    ListViewState listViewState = new ListViewState(listView);
                    SavedSearchesList savedSearches = new SavedSearchesList(
                            ((SavedSearchOptionsListAdapter) this.searchOptionsAdapter).getOptions(),
                            listViewState);
                    outState.putSerializable("keySavedSearches", savedSearches);
                }
            }
        }
    }

    @Override
    protected void doResume() {
        // Refreshes the count text on each resume.
        initViews();
    }

    private void initViews() {
        View view = getView();

        if (view != null) {
            setupLoadingText(view);
            setTotalCount();
        }
    }

    /**
     * Falls back to SEARCH_CARS when the search manager has no route; the route's singular name is
     * used in the count text.
     */
    private NavigationRoute getNavigationRoute() {
        NavigationRoute route = getApplication().getSearchManager().getNavigationRoute();

        if (route == null) {
            route = NavigationRoute.SEARCH_CARS;
        }

        return route;
    }

    /**
     * Each event listed here has a case in onEvent.
     */
    @Override
    public List<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> events = new ArrayList<>();
        events.add(SystemEvent.OPEN_SEARCH_OPTIONS);
        events.add(SystemEvent.CLOSE_SEARCH_OPTIONS);
        events.add(SystemEvent.OPEN_SAVED_SEARCHES_OPTIONS);
        events.add(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS);
        events.add(SystemEvent.SAVED_SEARCHES_RETRIEVED);
        events.add(SystemEvent.UPDATE_SEARCH_OPTIONS);
        events.add(SystemEvent.REQUEST_SEARCH_DEALERS_OPTIONS);
        events.add(SystemEvent.REQUEST_SEARCH_OPTIONS);
        events.add(SystemEvent.RESET_DEALER_SEARCH_FORM);
        events.add(SystemEvent.RESET_NEARME_SEARCH_FORM);
        events.add(SystemEvent.RESET_SEARCH_FORM);
        events.add(SystemEvent.TRIGGER_SEARCH_OPTION_CHANGE);
        events.add(SystemEvent.REQUEST_LOCATION);
        events.add(SystemEvent.INDEX_LIST_CLICK);

        return events;
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> params) {
        switch (systemEvent) {
            case OPEN_SEARCH_OPTIONS:
                openSearchOptions(params);
                break;
            // Any close, form reset, option change or location request goes through
            // closeSearchOptionsView, which also discards the refinement state, so a later open
            // starts afresh.
            case CLOSE_SEARCH_OPTIONS:
            case RESET_DEALER_SEARCH_FORM:
            case RESET_NEARME_SEARCH_FORM:
            case CLOSE_SAVED_SEARCHES_OPTIONS:
            case RESET_SEARCH_FORM:
            case TRIGGER_SEARCH_OPTION_CHANGE:
            case REQUEST_LOCATION:
                closeSearchOptionsView();
                break;
            case OPEN_SAVED_SEARCHES_OPTIONS:
                openSavedSearchesOptionsView(params);
                break;
            case UPDATE_SEARCH_OPTIONS:
                updateSearchCount(params);
                break;
            case SAVED_SEARCHES_RETRIEVED:
                updateSavedSearches(params);
                break;
            case REQUEST_SEARCH_DEALERS_OPTIONS:
            case REQUEST_SEARCH_OPTIONS:
                startLoading();
                break;
            case INDEX_LIST_CLICK:
                // The INDEX entry must be an Integer; a missing entry throws NullPointerException
                // when it is unboxed.
                int index = (Integer) params.get(EventKey.INDEX);
                scrollToIndex(index);
                break;
            default:
                // no op
        }
    }

    /**
     * An index of -1 or lower is ignored; otherwise setSelection moves the list to that row.
     */
    private void scrollToIndex(int index) {
        View view = getView();

        if (index > -1 && view != null) {
            ListView listView = (ListView) view.findViewById(R.id.search_options_list);
            listView.setSelection(index);
        }
    }

    private void startLoading() {
        getView();
    }

    private void stopLoading() {
        getView();
    }

    /**
     * A null SearchCriteria and a criteria without results both give a count of "0".
     */
    private void updateSearchCount(Map<EventKey, Object> params) {
        final SearchCriteria searchCriteria =
                (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA, params);

        if (searchCriteria != null && searchCriteria.hasResults()) {
            this.totalCount = searchCriteria.getTotalCount();

        } else {
            this.totalCount = "0";
        }

        setTotalCount();
        stopLoading();
    }

    private void setTotalCount() {
        View view = getView();

        if (view != null) {
            // The parsed count chooses the plural form of searchFormCount and fills in the bold,
            // comma-formatted number and the route's singular name.
            int count = NumberFormatter.parseInt(this.totalCount);

            getResources().getQuantityString(R.plurals
                                                     .searchFormCount,
                                             count,
                                             getBoldCountText(count),
                                             getNavigationRoute().getSingularName());
        }
    }

    /**
     * Returns the count formatted with comma separators and wrapped in <b> tags.
     */
    private String getBoldCountText(int count) {
        return "<b>" + NumberFormatter.formatNumberWithCommaSeparator(count) + "</b>";
    }

    /**
     * The refinement is reset first so that openSearchOptions, which skips a refinement equal to
     * the current one, will reopen the same refinement next time.
     */
    private void closeSearchOptionsView() {
        resetRefinement();

        removeBackButtonListener(this);

        View view = getView();

        if (view != null) {
            View container = view.findViewById(R.id.search_options_list_container);
            ListView listView = (ListView) view.findViewById(R.id.search_options_list);
            // Detaching the adapter and clearing the animation stops any running pull-in before
            // the container is hidden.
            listView.setAdapter(null);
            container.clearAnimation();
            container.setVisibility(View.GONE);
        }
    }

    private void openSearchOptions(Map<EventKey, Object> params) {
        // parameter is assigned before the check, so it changes even when the panel does not open.
        this.parameter = (SearchFormParameter) params.get(EventKey.SEARCH_OPTION);
        SearchRefinement newRefinement = (SearchRefinement) params.get(EventKey.SEARCH_REFINEMENT);

        View view = getView();

        // This is a reference comparison. Sending the refinement that is already open does
        // nothing, but after a close the field is null, so the same refinement opens again. A null
        // parameter or a missing view also blocks the open.
        if (this.refinement != newRefinement && this.parameter != null && view != null) {
            this.refinement = newRefinement;
            // Opening a refinement always leaves saved-search mode.
            this.isSavedSearchesOpen = false;
            ListView listView = (ListView) view.findViewById(R.id.search_options_list);

            if (SearchOptionsUtil.isGroupedRefinement(refinement)) {
                setupViewForGroupedRefinement(view);

            } else {
                this.searchOptionsAdapter = new TabletSearchOptionsListAdapter((AppCompatActivity) getActivity(),
                                                                               this.refinement,
                                                                               this.parameter);

                // Hides any index list left over from an earlier grouped refinement.
                removeIndexList(view);
            }

            showOptionsView(listView, true);
        }
    }

    /**
     * Groups the parameter's options, wraps them in a grouped adapter and shows the index list
     * next to the options list; parameter must be non-null here.
     */
    private void setupViewForGroupedRefinement(View view) {
        GroupedSearchOptionList groupedOptions = SearchOptionsUtil.group(this.parameter.getOptions());
        this.searchOptionsAdapter = new GroupedSearchOptionsAdapter(groupedOptions, getAdapterDelegate());

        addIndexList(view, groupedOptions);
    }

    /**
     * Each getAdapter call builds a new TabletSearchOptionsListAdapter from the fragment's
     * refinement and parameter as they are at call time, not as they were when the delegate was
     * created.
     */
    protected final GroupedSearchOptionsAdapter.SelectOptionAdapterDelegate getAdapterDelegate() {
        return new GroupedSearchOptionsAdapter.SelectOptionAdapterDelegate() {

            @Override
            public SelectOptionAdapter getAdapter() {
                return new TabletSearchOptionsListAdapter((AppCompatActivity) getActivity(),
                                                          refinement,
                                                          parameter);
            }

            @Override
            public void onDoneClick() {
                //no op
            }
        };
    }

    /**
     * Detaches the index list's adapter and hides the list.
     */
    private void removeIndexList(View view) {
        ListView indexList = (ListView) view.findViewById(R.id.index_list);
        indexList.setAdapter(null);
        indexList.setVisibility(View.GONE);
    }

    private void addIndexList(View view, GroupedSearchOptionList groupedOptions) {
        ListView indexList = (ListView) view.findViewById(R.id.index_list);
        // The index adapter is given the event bus along with the groups.
        indexList.setAdapter(new IndexListAdapter(getActivity(), getEventBus(), groupedOptions));
        indexList.setVisibility(View.VISIBLE);
    }

    /**
     * The footer is found through the list itself. Only when it is present are the grey two-pixel
     * divider restored and the footer removed, which reverses addConfirmButton.
     */
    private void removeConfirmButton(ListView listView) {
        View confirmButtonContainer = listView.findViewById(R.id.confirm_button_container);

        if (confirmButtonContainer != null) {
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey)));
            listView.setDividerHeight(2);
            listView.removeFooterView(confirmButtonContainer);
        }
    }

    /**
     * Inflated with no parent because the view becomes a list footer. The button fires
     * CLOSE_SEARCH_OPTIONS with the current parameter and refinement; this fragment handles that
     * event by closing the panel.
     */
    private void addConfirmButton(ListView listView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View confirmButtonContainer = inflater.inflate(R.layout.button_confirm, null);
        View button = confirmButtonContainer.findViewById(R.id.confirm_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<EventKey, Object> params = new HashMap<>();
                params.put(EventKey.SEARCH_OPTION, parameter);
                params.put(EventKey.SEARCH_REFINEMENT, refinement);
                getEventBus().activateSystemEvent(SystemEvent.CLOSE_SEARCH_OPTIONS, params);
            }
        });

        // Dividers are turned off while the confirm footer is present; removeConfirmButton turns
        // them back on.
        listView.setDivider(null);
        // Added as a non-selectable footer with no data, so it cannot be picked as a list option.
        listView.addFooterView(confirmButtonContainer, null, false);
    }

    /**
     * Does nothing for a null or empty list or a missing view.
     */
    private void openSavedSearchesOptionsView(Map<EventKey, Object> params) {
        List savedSearches =
                (List) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
        View view = getView();

        if (ATCollectionUtils.isNotEmpty(savedSearches) && view != null) {
            ListView listView = (ListView) view.findViewById(R.id.search_options_list);
            this.searchOptionsAdapter = new SavedSearchOptionsListAdapter(getActivity(),
                                                                          savedSearches,
                                                                          getChannel());
            removeIndexList(view);
            removeConfirmButton(listView);
            this.isSavedSearchesOpen = true;
            // Clearing refinement makes setOptionsHeading show the saved-search heading and keeps
            // showOptionsView from adding a confirm button.
            this.refinement = null;
            this.parameter = null;
            showOptionsView(listView, true);
        }
    }

    /**
     * Needs an adapter, a list and a view.
     */
    private void showOptionsView(ListView listView, boolean doAnimation) {
        View view = getView();

        if (this.searchOptionsAdapter != null && listView != null && view != null) {
            View container = view.findViewById(R.id.search_options_list_container);
            setOptionsHeading();
            listView.setAdapter(searchOptionsAdapter);
            // Any existing footer is removed before the optional add, so the list holds at most
            // one confirm button.
            removeConfirmButton(listView);

            if (this.refinement != null && this.refinement.getSearchFormType() == SearchFormType.MULTI_SELECT) {
                addConfirmButton(listView);
            }

            if (doAnimation) {
                container.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pull_in_from_right));
            }

            container.setVisibility(View.VISIBLE);
            // Registered here and removed in closeSearchOptionsView and onDetach.
            addBackButtonListener(this);
        }
    }

    /**
     * A refinement heading takes precedence over the saved-search heading. If neither applies, the
     * heading keeps its previous text.
     */
    private void setOptionsHeading() {
        View view = getView();

        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.search_options_heading);

            if (this.refinement != null) {
                String heading = SearchOptionsUtil.getHeading(this.refinement,
                                                              getChannel());
                textView.setText(heading);

            } else if (isSavedSearchesOpen) {
                textView.setText(R.string.select_saved_search);
            }
        }
    }

    /**
     * Updates for Channel.ALL are ignored. Other updates refresh only a saved-search list that is
     * on screen; the refreshed list is not opened if it is closed.
     */
    private void updateSavedSearches(Map<EventKey, Object> params) {
        Channel channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, params);

        if (Channel.ALL != channel) {
            List savedSearches =
                    (List) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
            View view = getView();

            if (view != null) {
                ListView listView = (ListView) view.findViewById(R.id.search_options_list);
                ListAdapter adapter = listView.getAdapter();

                if (isSavedSearchesOpen && adapter instanceof SavedSearchOptionsListAdapter) {
                    ((SavedSearchOptionsListAdapter) adapter).updateOptions(savedSearches);
                }
            }
        }
    }

    /**
     * Uses CARS when the search manager has no criteria.
     */
    private Channel getChannel() {
        Channel channel = Channel.CARS;
        SearchCriteria searchCriteria = getSearchCriteriaFromSearchManager();

        if (searchCriteria != null) {
            channel = searchCriteria.getChannel();
        }

        return channel;
    }

    @Override
    public void onBack() {
        // Both close events are fired because either mode may be open; each one leads to
        // closeSearchOptionsView.
        fireEvent(SystemEvent.CLOSE_SEARCH_OPTIONS);
        fireEvent(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS);
    }

    public void reset() {
        // Only refreshes the count text; the open panel and its state are left as they are.
        initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a detached fragment from handling back presses.
        removeBackButtonListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.totalCount = null;
        resetRefinement();
    }

    /**
     * Clears only the fields; the views are left as they are, so callers that need the panel
     * hidden must also update the views.
     */
    private void resetRefinement() {
        this.searchOptionsAdapter = null;
        this.refinement = null;
        this.parameter = null;
        this.isSavedSearchesOpen = false;
    }

    private void setupLoadingText(View view) {
    }
}
