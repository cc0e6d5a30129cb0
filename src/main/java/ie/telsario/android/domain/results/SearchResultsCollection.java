/*
 * Accumulates search-result cells across pages for one channel, keeping regular results and
 * featured-dealer results in separate lists. Later pages arrive through addResults, which appends
 * their cells and takes over their paginator. shouldRequestMoreResults combines that paginator
 * with the user's scroll position to decide when to fetch the next page. The paginator is only set
 * through setPaginator or addResults, so it must be set before shouldRequestMoreResults is called.
 */
package ie.telsario.android.domain.results;

import ie.telsario.android.domain.search.Channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsCollection implements Serializable {

    /**
     * How close to the end the user must be before prefetching; with 20 results, positions 18 and
     * up trigger a request.
     */
    public static final int INDEX_OFFSET_PREFETCH = 2;

    private Channel channel;

    private final List<SearchResultCell> searchResults;
    private final List<SearchResultCell> featuredDealerSearchResults;
    private int totalResults;
    private Paginator paginator;

    public SearchResultsCollection(int totalResults, Channel channel) {
        this.searchResults = new ArrayList<>();
        this.featuredDealerSearchResults = new ArrayList<>();
        this.totalResults = totalResults;
        this.channel = channel;
    }

    /**
     * Indexes straight into the list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public SearchResultCell get(int position) {
        return searchResults.get(position);
    }

    public SearchResultCell getFeaturedDealer(int position) {
        return featuredDealerSearchResults.get(position);
    }

    public int size() {
        return searchResults.size();
    }

    /**
     * Only regular results are appended; featured-dealer results and totalResults stay unchanged,
     * and the incoming paginator replaces the current one.
     */
    public void addResults(SearchResultsCollection results) {
        this.searchResults.addAll(results.searchResults);
        this.paginator = results.paginator;
    }

    /**
     * Paginator and channel are kept, so they still describe the last loaded page after clearing.
     */
    public void clearResults(){
        this.searchResults.clear();
        this.featuredDealerSearchResults.clear();
        this.totalResults = 0;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setPaginator(Paginator paginator){
        this.paginator = paginator;
    }

    public Paginator getPaginator() {
        return paginator;
    }

    public void addSearchResult(SearchResult result){
        this.searchResults.add(result);
    }

    public void addFeaturedDealerSearchResult(SearchResult result) {
        this.featuredDealerSearchResults.add(result);
    }

    /**
     * Add a {@link SearchResultCell} to the collection at a given index. If the index is greater than the
     * current collection size, then the result is simply appended to the collection.
     * @param result
     * @param positionToAdd
     */
    public void addResult(SearchResultCell result, int positionToAdd) {
        // A position equal to or beyond the size appends; a negative position reaches
        // ArrayList.add and throws IndexOutOfBoundsException.
        if (positionToAdd >= size()) {
            // append to list
            this.searchResults.add(result);
        } else {
            // insert at specified position
            this.searchResults.add(positionToAdd, result);
        }
    }

    public boolean shouldRequestMoreResults(int userPosition) {
        return getPaginator().hasNext() && userPosition >= (size() - SearchResultsCollection.INDEX_OFFSET_PREFETCH);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Returns the live list, so changes made through it affect size() and get().
     */
    public List<SearchResultCell> getSearchResults() {
        return searchResults;
    }

    public List<SearchResultCell> getFeaturedDealerSearchResults() {
        return featuredDealerSearchResults;
    }
}
