/*
 * Hosts the map mode of the near-me screen. Its layout holds a CTA panel, an add-more button, a
 * list toggle and a map container, and it embeds a NearMeMapViewFragment in that container while
 * resumed. onViewCreated passes the current view model to the CTA panel, so setNearMeViewModel has
 * to be called before the view is created. updateView hands new or appended dealers to the child
 * map fragment and then decides which controls are shown. The fragment listens on the event bus
 * for UPDATE_CTA_PANEL, while paging and switching to the list are requested by firing system
 * events.
 */
package ie.telsario.android.ui.nearme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.util.FragmentHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class NearMeMapFragment extends BaseFragment {

    private NearMeViewModel nearMeViewModel;
    private NearMeMapViewFragment mapViewFragment;
    private CTAPanelView ctaPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearme_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view != null) {
            // Bind the ctaPanel to the eventbus and setup the adapter
            ctaPanel = (CTAPanelView) view.findViewById(R.id.ctaPanel);
            ctaPanel.setEventBus(getEventBus(), ViewOrigin.NEAR_ME);
            ctaPanel.setDealerDataProvider(nearMeViewModel);

            // Requests the next page by writing the paginator's next page number into the view
            // model's own search criteria, then firing REQUEST_MORE_DEALERS_SEARCH. The button is
            // disabled at once to block repeat taps, and only configureAddMoreButton, run from
            // doResume and updateView, enables it again. Nothing happens when the paginator has no
            // next page.
            final View addMore = view.findViewById(R.id.addMore);
            addMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Paginator paginator = nearMeViewModel.getDealerContactDetailsList().getPaginator();
                    if (paginator.hasNext()) {
                        SearchCriteria searchCriteria = nearMeViewModel.getSearchCriteria();
                        searchCriteria.setPageNumber(paginator.getNextPage());
                        addMore.setEnabled(false);
                        Map<EventKey, Object> params = new HashMap<>();
                        params.put(EventKey.SEARCH_CRITERIA, searchCriteria);
                        params.put(EventKey.LINK_TRACK_DATA, LinkTracker.addPins());
                        fireEvent(SystemEvent.REQUEST_MORE_DEALERS_SEARCH, params);
                    }
                }
            });

            View toggleToList = view.findViewById(R.id.toggleToList);
            toggleToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fireEvent(SystemEvent.TOGGLE_NEAR_ME_VIEW);
                }
            });
        }
    }

    /**
     * The child map fragment is obtained from FragmentHelper.findFragment and given the model and
     * event bus before being added to the R.id.map container. The null check keeps it from being
     * added twice while resumed.
     */
    private void addMapFragment() {
        if (null == mapViewFragment) {
            mapViewFragment = FragmentHelper.findFragment(getFragmentManager(), NearMeMapViewFragment.class);
            mapViewFragment.setNearMeViewModel(nearMeViewModel);
            mapViewFragment.setEventBus(getEventBus());
            FragmentHelper.addFragmentToContainer(getFragmentManager(), mapViewFragment, R.id.map);
        }
    }

    @Override
    protected void doResume() {
        addMapFragment();
        configureMapControls();
    }

    /**
     * Removes the map fragment on every pause and clears the reference. The next doResume
     * therefore adds it again, and updateView ignores results that arrive while paused.
     */
    @Override
    protected void doPause() {
        FragmentHelper.removeFragment(getFragmentManager(), NearMeMapViewFragment.class);
        mapViewFragment = null;
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return Arrays.asList(SystemEvent.UPDATE_CTA_PANEL);
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> eventParams) {
        switch (systemEvent) {
            case UPDATE_CTA_PANEL:
                ctaPanel.updatePanel();
                break;
        }
    }

    public void setNearMeViewModel(NearMeViewModel model) {
        this.nearMeViewModel = model;
    }

    /**
     * Appended results are added to the map's existing dealers; otherwise they replace them. A
     * null list, or a call with no map fragment attached, is ignored entirely, including the
     * control refresh.
     */
    public void updateView(DealerContactDetailsList dealerList, boolean resultsAppended) {

        boolean updateView = mapViewFragment != null && dealerList != null;
        if (updateView) {
            if (resultsAppended) {
                mapViewFragment.addDealers(dealerList);
            } else {
                mapViewFragment.setDealers(dealerList);
            }
            configureMapControls();
        }

    }

    /**
     * Controls are shown only when the model holds at least one dealer. With a missing or empty
     * list they are hidden and the add-more button is left unchanged.
     */
    private void configureMapControls() {
        if (modelHasDealers()) {
            toggleMapControls(true);
            configureAddMoreButton();
        } else {
            toggleMapControls(false);
        }
    }

    /**
     * Does nothing when getView returns null, that is, before the view is created or after it is
     * destroyed.
     */
    private void toggleMapControls(boolean show) {
        View view = getView();

        if (view != null) {
            ctaPanel.setVisibility(show ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.topMapControls).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void configureAddMoreButton() {
        View view = getView();

        if (view != null) {
            // hasMore sets the button's enabled state and visibility and the divider's visibility
            // together, so the button and divider appear or vanish as a pair.
            boolean hasMore = nearMeViewModel.getDealerContactDetailsList().hasMore();
            int visibility = hasMore ? View.VISIBLE : View.GONE;
            View addMore = view.findViewById(R.id.addMore);
            addMore.setEnabled(hasMore);
            addMore.setVisibility(visibility);
            view.findViewById(R.id.addMoreListDivider).setVisibility(visibility);
        }
    }

    private boolean modelHasDealers() {
        return null != nearMeViewModel
                && null != nearMeViewModel.getDealerContactDetailsList()
                && !nearMeViewModel.getDealerContactDetailsList().isEmpty();
    }

    /**
     * Drops the model, panel and map references once the view is gone. A recreated view gets a
     * model only if setNearMeViewModel is called again before it is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nearMeViewModel = null;
        ctaPanel = null;
        mapViewFragment = null;
    }

}
