/*
 * Holds near-me screen state shared by the list and the map: the dealer list with its selection
 * and paging, the search criteria, the last camera location, and UI flags. It answers the
 * DealerDataProvider queries from the selected dealer and reports MAP_VIEW as the referrer.
 * Replacing the dealer list resets the saved camera and the scroll flag, so the map fits the new
 * results, while addDealers merges pages in and keeps the camera.
 */
package ie.telsario.android.ui.nearme;

import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.results.ListViewState;

public class NearMeViewModel implements DealerDataProvider {

    /**
     * How close to the end of the list a position must be before more results are requested.
     */
    public static final int NEAR_ME_LIST_OFFSET_PREFETCH = 2;
    private DealerContactDetailsList dealerContactDetailsList;
    private SearchCriteria searchCriteria;
    private CameraLocation cameraLocation;

    private ListViewState listViewState;

    private boolean showingListView;
    private boolean requestingDealers;
    private boolean isGooglePlayAvailable;

    // Set when a dealer was picked on the map and the list should scroll to it
    private boolean scrollToSelectedDealer;

    /**
     * The criteria go through setSearchCriteria so the CARS channel is set from the start.
     */
    public NearMeViewModel() {
        dealerContactDetailsList = new DealerContactDetailsList();
        setSearchCriteria(new SearchCriteria());
    }

    /**
     * A dealer with a valid location is selected by id and flagged for map focus, which the map
     * consumes in setCameraChangeListener; a dealer without one clears the selection, since it
     * would have no pin.
     */
    public void setSelectedDealer(Dealer dealer) {
        if (dealer.hasValidLocation()) {
            dealerContactDetailsList.setSelectedDealerById(dealer.getId());
            dealerContactDetailsList.setShouldFocusOnSelectedDealer(true);
        } else {
            dealerContactDetailsList.clearSelectedDealer();
        }
    }

    public Dealer getSelectedDealer() {
        return getDealerContactDetailsList().getDealer();
    }

    public DealerContactDetailsList getDealerContactDetailsList() {
        return dealerContactDetailsList;
    }

    /**
     * Merges into the current list through update instead of replacing it, so the camera location
     * and scroll flag are kept.
     */
    public void addDealers(DealerContactDetailsList newDealerList) {
        this.dealerContactDetailsList.update(newDealerList);
    }

    /**
     * If the criteria already have a LAT parameter, only the location is swapped; otherwise new
     * near-me criteria are built from the location, and these skip setSearchCriteria and its CARS
     * channel.
     */
    public void updateSearchCriteriaLocation(SearchLocation location) {
        if (searchCriteria.getSearchParameter(SearchRefinement.LAT) != null) {
            searchCriteria.setLocation(location);
        } else {
            searchCriteria = SearchCriteria.createNearMeSearchCriteria(location);
        }
    }

    public int getDealerCount() {
        return dealerContactDetailsList.getDealerCount();
    }

    public DealerContactDetails getDealerAt(int index) {
        return dealerContactDetailsList.getDealerByIndex(index);
    }

    public boolean shouldRequestMoreResults(int position) {
        // With 20 dealers and another page available, positions 18 and higher request more
        // results.
        return dealerContactDetailsList.getPaginator().hasNext() && position >= (getDealerCount() - NEAR_ME_LIST_OFFSET_PREFETCH);
    }

    public boolean hasMoreDealers() {
        return dealerContactDetailsList.hasMore();
    }

    public int getSelectedDealerIndex() {
        return dealerContactDetailsList.getSelectedDealerIndex();
    }

    @Override
    public ContactDetails getContactDetails() {
        return dealerContactDetailsList.getSelectedDealer();
    }

    @Override
    public Dealer getDealer() {
        return getSelectedDealer();
    }

    @Override
    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    @Override
    public SearchLocation getLocation() {
        // Null when no criteria are set, which setSearchCriteria allows.
        if (searchCriteria != null) {
            return searchCriteria.getLocation();
        }
        return null;
    }

    public boolean hasDealers() {
        return dealerContactDetailsList != null && !dealerContactDetailsList.isEmpty();
    }

    @Override
    public Referrer getReferrer() {
        return Referrer.MAP_VIEW;
    }

    /**
     * Clearing the camera location makes the map fit the new dealers, not restore the old view;
     * null criteria leave the current criteria in place.
     */
    public void setDealerContactDetailsList(DealerContactDetailsList dealerContactDetailsList, SearchCriteria searchCriteria) {
        this.dealerContactDetailsList = dealerContactDetailsList;
        this.cameraLocation = null;
        this.setScrollToSelectedDealer(false);
        if (searchCriteria != null) this.setSearchCriteria(searchCriteria);
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    @Override
    public boolean showStockAndWebsiteLinks() {
        return true;
    }

    /**
     * Every non-null criteria object passed in has its channel set to CARS.
     */
    public void setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
        if (this.searchCriteria != null) {
            this.searchCriteria.setChannel(Channel.CARS);
        }
    }

    public CameraLocation getCameraLocation() {
        return cameraLocation;
    }

    public void setCameraLocation(CameraLocation cameraLocation) {
        this.cameraLocation = cameraLocation;
    }

    public boolean isShowingListView() {
        return showingListView;
    }

    public void setShowingListView(boolean showingListView) {
        this.showingListView = showingListView;
    }

    public boolean shouldScrollToSelectedDealer() {
        return scrollToSelectedDealer;
    }

    public void setScrollToSelectedDealer(boolean scrollToSelectedDealer) {
        this.scrollToSelectedDealer = scrollToSelectedDealer;
    }

    public ListViewState getListViewState() {
        return listViewState;
    }

    public void setListViewState(ListViewState listViewState) {
        this.listViewState = listViewState;
    }

    public boolean isRequestingDealers() {
        return requestingDealers;
    }

    public void setRequestingDealers(boolean requestingDealers) {
        this.requestingDealers = requestingDealers;
    }

    public boolean isGooglePlayAvailable() {
        return isGooglePlayAvailable;
    }

    public void setGooglePlayAvailable(boolean googlePlayAvailable) {
        isGooglePlayAvailable = googlePlayAvailable;
    }
}
