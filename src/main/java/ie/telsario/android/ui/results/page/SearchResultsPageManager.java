/*
 * Fetches search result pages through a bound SearchResultsService, keeps the four most recently
 * used pages in an access-ordered cache, and maps list positions to cells. List positions include
 * banner slots from an AbstractBannerManager and a featured dealer cell at every 19th position, so
 * lookups first remove those before working out page and offset. Page requests made before
 * bindService are queued and replayed on binding. Retrieved pages arrive through onPageRetrieved,
 * which updates the totals and posts RESULTS_PAGE_RETRIEVED on the event bus. A banner manager
 * must be set before positions or totals are asked for.
 */
package ie.telsario.android.ui.results.page;

import android.os.Bundle;

import ie.telsario.android.banners.AbstractBannerManager;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultCell;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.search.SearchResultsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Retrieves, caches and manages search results pages. Maps grid positions to adverts and ads to grid positions.
 */
public class SearchResultsPageManager implements SearchResultsService.Callback {
    private static final String COUNT_KEY = "countKey";
    private static final String PAGE_CACHE_KEY = "pageCacheKey";
    private static final String PAGE_COUNT_KEY = "pageCountKey";
    /**
     * Supplies the banner cell indices used by the position maths and total count; most methods
     * here dereference it without a null check.
     */
    private AbstractBannerManager bannerManager;

    /**
     * Taken from the first cell of the most recent featured dealer page lookup that found results.
     */
    private String featuredDealerId,featuredDealerName ;
    private final LinkedHashMap<Integer, SearchResultsPage> pageCache;
    private SearchCriteria searchCriteria;
    /**
     * Page number of the latest request; a lookup that misses the cache for this same page does
     * not request it again, which stops repeated getView calls from sending duplicate fetches.
     */
    private int lastRequestedPage;
    private SearchResultsService searchService;
    /**
     * Only the latest event fired while unbound is kept; each later call overwrites it.
     */
    private SystemEvent pendingEvent;
    private int count;
    private int pageCount;
    /**
     * Page numbers requested while no service was bound, replayed in order by bindService.
     */
    private List<Integer> mPendingPageRequests;
    private EventBus eventBus;
    private int cellsPerRow;
    /**
     * Serialises access to the page cache across lookups, inserts, saving and reset.
     */
    private final Object mPagesLock = new Object();
    /**
     * 20 cells per page on tablets and 10 on phones, set from the constructor's isTablet flag.
     */
    int resultsPerPage;

    public SearchResultsPageManager(SearchCriteria searchCriteria, EventBus eventBus, boolean isTablet, int cellsPerRow) {
        setResultsPerPage(isTablet);
        this.searchCriteria = searchCriteria;
        this.eventBus = eventBus;
        pageCache = initCache();
        this.cellsPerRow = cellsPerRow;
    }

    public SearchResultsPageManager(Bundle savedInstanceState, SearchCriteria searchCriteria, EventBus eventBus, boolean isTablet, int cellsPerRow) {
        this(searchCriteria, eventBus, isTablet, cellsPerRow);
        // Restored pages go through putAll, so they are also held to the four-page limit. Count
        // and page count come back from the same bundle keys written by onSaveInstanceState.
        HashMap cachedPages = (HashMap) savedInstanceState.getSerializable(PAGE_CACHE_KEY);
        if (cachedPages != null) {
            pageCache.putAll(cachedPages);
        }
        count = savedInstanceState.getInt(COUNT_KEY);
        pageCount = savedInstanceState.getInt(PAGE_COUNT_KEY);
    }

    private void setResultsPerPage(boolean isTablet) {
        resultsPerPage = isTablet ? 20 : 10;
    }

    private LinkedHashMap<Integer, SearchResultsPage> initCache() {
        // Access-ordered cache holding at most 4 pages
        return new LinkedHashMap<Integer, SearchResultsPage>(4, 0.75f, true) {

            private static final long serialVersionUID = 3890763686154537528L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, SearchResultsPage> cachedPages) {
                // After a put makes five entries, the least recently accessed page is dropped; get
                // refreshes a page's place in that order, containsKey does not.
                return size() > 4;
            }
        };
    }

    /**
     * Retrieve a search result.  Will be null if result has not been fetched yet or cached.
     */
    public SearchResultCell getSearchResult(int position) {
        synchronized (mPagesLock) {
            SearchResultCell searchResult = null;
            // Position maths example with 10 results per page and no banners: position 25 adjusts
            // to 24, which is page 3, offset 4.
            position = adjustPositionForMissingCells(position);
            int pageNum = getPageNum(position);

            if (pageCache.containsKey(pageNum)) {
                int cellOffset = position % getResultsPerPage();
                searchResult = pageCache.get(pageNum).get(cellOffset);
            }

            // If no advert was found, then the page requested for this position must not have been fetched yet.
            if (searchResult == null && pageNum != lastRequestedPage) {
                requestPage(pageNum);
            }

            return searchResult;
        }
    }
    /**
     * Same lookup and fetch-on-miss rule as getSearchResult, but it returns the page's featured
     * dealer cells. As a side effect it records the dealer name and id of the first cell for later
     * use by the adapter.
     */
    public List<SearchResultCell> getFeaturedDealerResult(int position) {
        synchronized (mPagesLock) {
            List<SearchResultCell> featuredDealerPageResults = null;
            position = adjustPositionForMissingCells(position);
            int pageNum = getPageNum(position);

            if (pageCache.containsKey(pageNum)) {
                featuredDealerPageResults = pageCache.get(pageNum).getFeaturedDealerResults();
                if(featuredDealerPageResults != null && featuredDealerPageResults.size()>0){
                    String iDealerName = ((SearchResult) featuredDealerPageResults.get(0)).getDealerName();
                    String iDealerId = ((SearchResult) featuredDealerPageResults.get(0)).getDealerId();
                    featuredDealerId = iDealerId;
                    featuredDealerName = iDealerName;
                }
            }

            // If no advert was found, then the page requested for this position must not have been fetched yet.
            if (featuredDealerPageResults == null && pageNum != lastRequestedPage) {
                requestPage(pageNum);
            }

            return featuredDealerPageResults;
        }
    }
    public String getFeaturedDealerName(){
        return featuredDealerName;
    }
    public String getFeaturedDealerId(){
        return featuredDealerId;
    }

    private int adjustPositionForMissingCells( int position ){
        // Counts the banner indices at or below the position, then also removes one slot per
        // featured dealer cell at 19, 38 and so on, using the unadjusted position for both.
        // Example: banners at {4} and position 40 gives 40 - (1 + 2) = 37.
        int missingCells = bannerManager.getBannerCellIndices().headSet( position, true ).size();
        // So does a featured dealer cell (19, 38, ...).
        position -= missingCells + position / 19;
        return  position;
    }

    /**
     * Retrieve page of adverts.
     */
    private void requestPage(int pageNumber) {
        // Recorded before sending, so it counts as requested even when the request is only queued.
        lastRequestedPage = pageNumber;
        if (searchService != null) {
            searchService.retrievePage(searchCriteria, pageNumber);
        } else {
            addPendingPageRequest(pageNumber);
        }
    }

    private void addPendingPageRequest(int pageNumber) {
        if (mPendingPageRequests == null) {
            mPendingPageRequests = new ArrayList<>();
        }
        mPendingPageRequests.add(pageNumber);
    }

    private int getPageNum(int position) {
        // Pages are 1-based: with 10 per page, positions 0 to 9 are page 1 and 25 is page 3.
        return (position / getResultsPerPage()) + 1;
    }

    protected int getResultsPerPage() {
        return resultsPerPage;
    }


    /**
     * Put search page into cache.
     */
    private void addPage(SearchResultsPage searchResultsPage) {
        synchronized (mPagesLock) {
            // Keyed by the page number the page itself reports, which replaces any cached copy of
            // that page.
            pageCache.put(searchResultsPage.getPageNumber(), searchResultsPage);
        }
    }


    public void onSaveInstanceState(Bundle bundle) {
        synchronized (mPagesLock) {
            bundle.putInt(COUNT_KEY, count);
            // The page count goes in as a boxed Integer and is read back with getInt in the
            // restoring constructor.
            bundle.putSerializable(PAGE_CACHE_KEY, pageCache);
            bundle.putSerializable(PAGE_COUNT_KEY, pageCount);
        }
    }

    public boolean hasPages() {
        return !pageCache.isEmpty();
    }

    public int getCount() {
        return count;
    }

    public int getTotalCellCount(){
        // Example with count 36 and no banners added: 36 + 35 / 18 = 37 cells. With count 18 there
        // is no featured dealer cell, since 17 / 18 = 0. Banner cells are added only for the cars
        // channel.
        int size = count;
        if( searchCriteria.getChannel() == Channel.CARS && size > 0 ) {
            //One extra cell per banner position
            size += bannerManager.getBannerCellIndices().size();
        }
        // One extra cell per featured dealer position (19, 38, ...) among the cells.
        if( size > 0 ) {
            size += (size - 1) / 18;
        }
        return size;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
        bannerManager.updateSearchCriteria( searchCriteria );
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public void reset() {
        synchronized (mPagesLock) {
            // lastRequestedPage goes back to 0, so the next miss on page 1 issues a new request
            // instead of being skipped.
            lastRequestedPage = 0;
            count = 0;
            pageCount = 0;
            pageCache.clear();
        }
    }

    @Override
    public void onPageRetrieved(SearchResultsPage currentPage, Paginator paginator) {
        // The banner manager gets its criteria and count only on the first page after construction
        // or reset, when the old count is 0.
        int oldCount = count;
        addPage(currentPage);
        // A null paginator leaves count and page count unchanged.
        if (paginator != null) {
            count = paginator.totalResults;
            pageCount = paginator.totalPages;
        }

        if(oldCount == 0){
            if( ! bannerManager.hasSearchCriteria() ){
                bannerManager.updateSearchCriteria( searchCriteria );
            }
            bannerManager.setCurrentCount( count );
        }

        notifyUI();
    }

    public boolean isBannerPosition(int position) {
          // Compares against banner indices stored as list positions, so no adjustment is applied
          // before the check.
          return bannerManager.getBannerCellIndices().contains( position );
    }

    public boolean isFeaturedDealerPosition(int position){

        // Positions 19, 38, 57 and so on; position 0 is excluded.
        if(position > 0 && position % 19 == 0 ){
            return  true;
        }
        else
        return false;
    }

    @Override
    public void onError(String errorMessage) {
        eventBus.activateSystemEvent(SystemEvent.ERROR_FETCHING_RESULTS_PAGE, EventBus.createEventParam(EventKey.ERROR, errorMessage));
    }

    @Override
    public boolean isValidEvent(SystemEvent systemEvent) {
        return systemEvent == SystemEvent.SEARCH_RESULTS_RETRIEVED || systemEvent == SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED;
    }

    @Override
    public void onReload() {
        eventBus.activateSystemEvent(SystemEvent.RELOAD_FETCHING_RESULTS_PAGE);
    }

    private void notifyUI() {
        eventBus.activateSystemEvent(SystemEvent.RESULTS_PAGE_RETRIEVED);
    }

    public void bindService(SearchResultsService service) {
        this.searchService = service;
        if (searchService != null) {
            // Binding registers this manager as the service callback for the criteria's channel,
            // then fires any pending event and replays the queued page requests.
            searchService.bind(this, searchCriteria.getChannel());
            if (pendingEvent != null) {
                eventBus.activateSystemEvent(pendingEvent, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
                pendingEvent = null;
            }

            if (mPendingPageRequests != null) {
                for (int pendingPage : mPendingPageRequests) {
                    searchService.retrievePage(searchCriteria, pendingPage);
                }
            }
        }
    }

    /**
     * After unbinding, requestPage queues requests again until the next bindService.
     */
    public void unbindService() {
        if (searchService != null) {
            searchService.unbind();
            searchService = null;
        }
    }

    /**
     * Fires the event with the current criteria at once when a service is bound; otherwise it
     * stores the event for bindService to fire.
     */
    public void fireEventOnServiceConnected(SystemEvent systemEvent) {
        if (searchService != null) {
            pendingEvent = null;
            eventBus.activateSystemEvent(systemEvent, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
        } else {
            pendingEvent = systemEvent;
        }
    }

    public boolean isFirstPage() {
        // Also true before any request, when the value is 0.
        return lastRequestedPage <= 1;
    }


    public final void resetLastRequestedPage() {
        lastRequestedPage = 0;
    }

    AbstractBannerManager getBannerManager(){
        return bannerManager;
    }

    void setBannerManager( AbstractBannerManager abstractBannerManager){
        bannerManager = abstractBannerManager;
    }

    int getCellsPerRow() {
        return cellsPerRow;
    }
}
