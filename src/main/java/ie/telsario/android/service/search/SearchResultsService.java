/*
 * Relays search-result events from the application event bus to one bound UI callback, and keeps a
 * static reference to itself so callers can reach it through getInstance. A caller binds a
 * callback and the channel it wants, then calls retrievePage, which publishes a request event.
 * When a results-retrieved event arrives, the service reports a network error or a reload, or it
 * updates the search manager's total count and sort orders. It passes the page to the callback
 * only when the page's channel matches the bound one. Unbinding or destroying the service clears
 * the callback, so later events are dropped.
 */
package ie.telsario.android.service.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.ui.search.SearchManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import static ie.telsario.android.domain.SystemEvent.SEARCH_RESULTS_RETRIEVED;
import static ie.telsario.android.service.event.EventBus.createEventParam;
import static ie.telsario.android.service.event.EventBus.getParameter;
import static ie.telsario.android.service.event.EventKey.NETWORK_ERROR;
import static ie.telsario.android.service.event.EventKey.PAGINATOR;
import static ie.telsario.android.service.event.EventKey.RELOAD;
import static ie.telsario.android.service.event.EventKey.SEARCH_CRITERIA;
import static ie.telsario.android.service.event.EventKey.SEARCH_RESULTS;
import static ie.telsario.android.service.event.EventKey.SORT_ORDER_INFO;
import static ie.telsario.android.ui.navigation.NavigationRoute.getNavigationRoute;

public class SearchResultsService extends Service implements SelfRegisteringSystemEventListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not running.
	 */
	private static SearchResultsService sInstance;
	
	/**
	 * Both fields stay null until bind is called; handleResultsRetrieved checks mCallback before
	 * any callback use.
	 */
	private Callback mCallback;
	private Channel mChannelRequested;
	
	public interface Callback {
		void onPageRetrieved(SearchResultsPage searchResultsPage, Paginator paginator);
		void onReload();
		void onError(String error);
		/**
		 * Lets the bound screen choose which of the two result events it accepts.
		 */
		boolean isValidEvent(SystemEvent systemEvent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Without this registration, onEvent never receives the events named in
		// getEventsToListenFor; onDestroy removes it again.
		getEventBus().registerEventListener(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, which sets
		// sInstance again through onCreate.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getEventBus().removeEventListener(this);
		mCallback = null;
		mChannelRequested = null;
		sInstance = null;
	}
	
	public void bind(Callback callback, Channel channelRequested) {
		mCallback = callback;
		mChannelRequested = channelRequested;
	}
	
	public void unbind() {
		mCallback = null;
		mChannelRequested = null;
	}

	public void retrievePage(SearchCriteria pCriteria, int pageNum) {
		// This changes the caller's own criteria object before it is published, and results come
		// back later through onEvent rather than as a return value.
		pCriteria.setPageNumber(pageNum);
		getEventBus().activateSystemEvent(SystemEvent.REQUEST_MORE_SEARCH_RESULTS, createEventParam(SEARCH_CRITERIA, pCriteria));
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind with bindService; they use getInstance and bind
		// instead.
		return null;
	}
	
	private EventBus getEventBus() {
		return ((TelsarioSearchApplication) getApplication()).getEventBus();
	}
	
	@Override
	public Collection<SystemEvent> getEventsToListenFor() {
		return Arrays.asList(SEARCH_RESULTS_RETRIEVED, SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED);
	}
	
	@Override
	public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> param) {
		switch(systemEvent) {
			case SEARCH_RESULTS_RETRIEVED:
			case DEALER_SEARCH_RESULTS_RETRIEVED:
				handleResultsRetrieved(systemEvent, param);
				break;
		}
	}
	
	private void handleError(Map<EventKey, Object> param) {
		String error = (String) getParameter(NETWORK_ERROR, param);
		// Reached only after handleResultsRetrieved has checked that mCallback is not null.
		mCallback.onError(error);
	}

	private void handleResultsRetrieved(SystemEvent systemEvent, Map<EventKey, Object> param) {
		if (mCallback == null || !mCallback.isValidEvent(systemEvent)) return;
		// An error takes precedence over a reload, and a reload takes precedence over page data,
		// so a map with both NETWORK_ERROR and RELOAD reports only the error.
		if (param.containsKey(NETWORK_ERROR)) {
			handleError(param);
		} else if (param.containsKey(RELOAD)) {
			mCallback.onReload();
		} else {
			SearchResultsPage results = (SearchResultsPage) getParameter(SEARCH_RESULTS, param);
			Paginator paginator = (Paginator) getParameter(PAGINATOR, param);
			SortOrderInfo sortOrderInfo = (SortOrderInfo) getParameter(SORT_ORDER_INFO, param);
			SearchCriteria searchCriteria = null;
			// A criteria value of another type is logged, and processing goes on with null
			// criteria, so sort orders are skipped but the page can still be delivered.
			try {
				searchCriteria = (SearchCriteria) getParameter(SEARCH_CRITERIA, param);
			} catch (ClassCastException cce) {
				// Log the unexpected criteria parameter for diagnosis
				LogFactory.logCrashlytics(getParameter(SEARCH_CRITERIA, param).toString(), "SearchResults bug");
				LogFactory.logCrashlytics(cce);
			}
			
			SearchManager searchManager = ((TelsarioSearchApplication) getApplication()).getSearchManager();
			
			if (searchManager != null) {
				if (paginator != null) {
					searchManager.updateLastSearch(paginator.totalResults);
				}
				
				if (sortOrderInfo != null && searchCriteria != null) {
					searchManager.updateSortOrders(getNavigationRoute(searchCriteria.getChannel(), searchCriteria.isNotDealerStock()), sortOrderInfo);
				}
			}
			
			// Channels are compared by identity, so a page for a channel other than the bound one
			// is dropped silently, and the paginator passed along may be null.
			if (results != null && mChannelRequested == results.getChannel()) {
				mCallback.onPageRetrieved(results, paginator);
			}
		}
	}
	
	public static SearchResultsService getInstance() {
		return sInstance;
	}
}
