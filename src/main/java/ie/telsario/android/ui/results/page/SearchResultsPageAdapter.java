/*
 * List adapter that turns positions supplied by a SearchResultsPageManager into three kinds of
 * rows: banner slots, horizontal featured dealer strips and single advert cells. Each getView asks
 * the page manager for its data, and a lookup that misses the page cache makes the manager request
 * that page. Clicks on advert cells become a LAUNCH_FULL_PAGE_AD event on the application event
 * bus. Clicks on a strip's "more stock" link become a LAUNCH_DEALER_STOCK_ACTIVITY event plus
 * fragment navigation. Call setSearchCriteria before use: the criteria feed click events and
 * binding, and until set they are null.
 */
package ie.telsario.android.ui.results.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.banners.DFP.DFPBannerManager;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultCell;
import ie.telsario.android.domain.results.SearchResultsType;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.activity.DealerStockPageActivity;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.ui.results.SearchResultBinder;
import ie.telsario.android.ui.results.SearchResultsViewHelper;
import ie.telsario.android.ui.search.SearchManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

/**
 * Adapter for search results pages.  Handles requests for pages and provides a view per-search result or per-ad.
 */

public class SearchResultsPageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final LayoutInflater inflater;
    private final SearchResultsPageManager pageManager;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * These three fields hold only the most recent featured dealer strip built by getView; each
     * new strip replaces them.
     */
    private FeaturedDealerPageAdapter mAdapter;
    private RecyclerView recyclerView;

    private SearchCriteria searchCriteria;
    private final AutotraderHttpClient httpClient;
    private final SearchResultsViewHelper viewHelper;
    private final TelsarioSearchApplication application;
    private final EventBus eventBus;
    private final ATCacheManager bitmapCache;
    /**
     * One view type per SearchResultsType constant, so every ordinal returned by getItemViewType
     * is in range.
     */
    private static final int VIEW_TYPE_COUNT = SearchResultsType.values().length;

    public SearchResultsPageAdapter(TelsarioSearchApplication telsarioSearchApplication, SearchResultsPageManager pageManager) {
        this.pageManager = pageManager;
        this.application = telsarioSearchApplication;
        httpClient = telsarioSearchApplication.getHttpClient();
        viewHelper = new SearchResultsViewHelper(telsarioSearchApplication);
        inflater = LayoutInflater.from(telsarioSearchApplication);
        eventBus = telsarioSearchApplication.getEventBus();
        bitmapCache = telsarioSearchApplication.getCache();
        // During construction searchCriteria has not been set yet, so a banner manager created
        // here gets null criteria. The page manager supplies them later when its first page
        // arrives.
        updateBannerManager();
    }

    /**
     * Installs a DFP banner manager on the page manager only when the environment's banner service
     * is DFP, and keeps an existing DFP manager. With any other service the page manager's banner
     * manager is left as it is, and the position lookups there need one to be set.
     */
    public void updateBannerManager(){
        if(   EnvironmentSwitch.getInstance().getBannerService() == EnvironmentTypes.kEnvironmentDFP ){
            //Already exists and is the correct type, no need to recreate it
            if( pageManager.getBannerManager() != null && pageManager.getBannerManager() instanceof DFPBannerManager ){
                return;
            }
            // The manager is sized from the page manager's current result count and linked back to
            // this adapter through setBaseAdapter.
            DFPBannerManager dfpBannerManager = new DFPBannerManager( pageManager.getCount(), 1, application, "searchresults", searchCriteria, application.isTablet() );
            dfpBannerManager.setBaseAdapter(this);
            pageManager.setBannerManager(dfpBannerManager);
        }
    }

    @Override
    public int getCount() {
        // Includes banner and featured dealer cells in the base class, so positions here are list
        // positions, not advert indices.
        return pageManager.getTotalCellCount();
    }

    @Override
    public Object getItem(int position) {
        // May return null and, as a side effect, request the page holding this position.
        return pageManager.getSearchResult(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Banner positions are checked before featured dealer positions, so a position matching
        // both counts as a banner.
        if(pageManager.isBannerPosition( position )){
            return SearchResultsType.MPU.ordinal();
        }else if(pageManager.isFeaturedDealerPosition(position)){
            return SearchResultsType.MFD.ordinal();
        }else{
            return SearchResultsType.ADVERT.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultsType searchResultsType = SearchResultsType.ADVERT;

        if(pageManager.isBannerPosition( position )){
            searchResultsType = SearchResultsType.MPU;
            // Banner rows always inflate a fresh view and ignore convertView; the banner manager
            // then loads its content into a holder wrapping that view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(viewHelper.getLayoutIdForType(searchResultsType), parent, false);

            RecyclerView.ViewHolder viewHolder = pageManager.getBannerManager().createViewHolder( convertView, 1.0f );
            pageManager.getBannerManager().loadBannerAtPosition( position, viewHolder );
            return convertView;
        }else if(pageManager.isFeaturedDealerPosition(position)) {
            List<SearchResultCell> featuredDealerPageResults = pageManager.getFeaturedDealerResult(position);
            // Null means the page isn't cached yet and a fetch was requested. The passed
            // convertView is then returned as is, or an empty view when none was passed.
            if(featuredDealerPageResults == null && convertView == null){
                convertView = new View(parent.getContext());
            }
            // Once the page is cached, a new strip view is inflated every time; convertView is not
            // reused for this type.
            if(featuredDealerPageResults != null){
                searchResultsType = SearchResultsType.MFD;
                convertView = LayoutInflater.from(parent.getContext()).inflate(viewHelper.getLayoutIdForType(searchResultsType), parent, false);
                recyclerView = convertView.findViewById(R.id.dealer_cards_recycler_view);
                TextView mMFDName = convertView.findViewById(R.id.mfd_dealer_name);
                TextView moreStock = convertView.findViewById(R.id.dealer_more_stock);

                moreStock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    // The dealer id is read from the page manager at click time, where it was set
                    // by the latest getFeaturedDealerResult lookup that found results. The new
                    // search starts at page 1.
                    SearchCriteria mfdCriteria = AdvertiserHelper.buildCriteriaForDealerStock(searchCriteria, pageManager.getFeaturedDealerId());
                    mfdCriteria.setPageNumber(1);

                    Map<EventKey, Object> eventParams = new HashMap<>();
                    eventParams.put(EventKey.SEARCH_CRITERIA, mfdCriteria);
                    eventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.mobileFeaturedDealerStock(pageManager.getFeaturedDealerId()));
                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY, eventParams);
                    // The same event and parameters also go straight to the SearchManager
                    // singleton when one exists, in addition to the bus.
                    SearchManager searchManager = SearchManager.getInstance();
                    if (searchManager != null) {
                        searchManager.onEvent(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY, eventParams);
                    }

                    // Navigation uses the current activity's fragment manager, so a current
                    // activity is needed when the link is clicked.
                    NavigationHelper.Companion.launchDealerStockViewFragment(application.getCurrentActivity().getSupportFragmentManager());
                    }
                });
                mMFDName.setText(pageManager.getFeaturedDealerName());
                // The strip scrolls horizontally and is backed by a FeaturedDealerPageAdapter over
                // this page's featured dealer cells.
                layoutManager = new LinearLayoutManager(EnvironmentSwitch.getInstance().getTelsarioSearchApplication(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                mAdapter = new FeaturedDealerPageAdapter(EnvironmentSwitch.getInstance().getTelsarioSearchApplication(), featuredDealerPageResults);
                recyclerView.setAdapter(mAdapter);
                }
        }else{
            // Returns null while the page is still being fetched, and the binder then receives
            // null.
            SearchResultCell searchResultCell = (SearchResultCell) getItem(position);

            //check for empty (results ended at odd number) advert, don't present it all.
            if(searchResultCell != null && searchResultCell.isEmpty()){
                // A cell marked empty fills the last slot when results end on an odd count; it is
                // bound as null so no advert shows there.
                searchResultCell = null;
            }


           SearchResultBinder binder = viewHelper.getBinderForType();
           // Advert views are reused: a new view is inflated only when the list passes no
           // convertView, and the binder reads its holder from the view tag.
           if( convertView == null ){
               //view holder may be attached to view
               convertView = binder.inflate( inflater, searchResultsType, viewHelper);
           }

           boolean constructedView = binder.bind( application, convertView.getTag(), searchResultCell, httpClient, viewHelper, bitmapCache, searchCriteria );
           // bind reports whether it built the cell's content. Only then does the view fade in;
           // otherwise any running animation is cleared so a recycled view does not replay it.
           if( constructedView ){
               convertView.startAnimation( AnimationUtils.loadAnimation( application, R.anim.fade_in ));
           }else{
               convertView.clearAnimation();
           }
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items not yet fetched come back null and the click is ignored.
        SearchResultCell searchResultCell = (SearchResultCell) parent.getItemAtPosition( position );
        if(searchResultCell != null){
            handleAdvertClick( searchResultCell );
        }
    }

    /**
     * Position-to-cell lookup that subclasses can override to apply their own position offset.
     */
    protected SearchResultCell getClickedItem(int position){
        return (SearchResultCell)getItem( position );
    }

    private void handleAdvertClick( SearchResultCell searchResultCell ){
        // Assumes every non-null clicked cell is a SearchResult.
        SearchResult searchResult = (SearchResult) searchResultCell;
        String advertId = searchResult.getAdvertId();
        Map<EventKey, Object> eventParams = new HashMap<>();
        eventParams.put(EventKey.ADVERT_ID, advertId);
        // The numeric id is added only when present; the location is added only when search
        // criteria have been set.
        if (searchResult.getAdvertNumericId() != null) {
            eventParams.put(EventKey.NUMERIC_ADVERT_ID, searchResult.getAdvertNumericId());
        }
        eventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.searchResultsClick(searchResult.getChannel()));
        if(searchCriteria != null) {
            eventParams.put(EventKey.LOCATION, searchCriteria.getLocation());
        }
        // Opening an advert from the dealer stock screen sets HIDE_MORE_STOCK, so the full page ad
        // does not offer a way back to native search results.
        if( application.getCurrentActivity() instanceof DealerStockPageActivity ){
            //make sure we don't send back to native search results if its launched from dealer stock
            eventParams.put(EventKey.HIDE_MORE_STOCK, true );
        }
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_FULL_PAGE_AD, eventParams);
    }

    public void setSearchCriteria(SearchCriteria searchCriteria){
        this.searchCriteria = searchCriteria;
    }

}
