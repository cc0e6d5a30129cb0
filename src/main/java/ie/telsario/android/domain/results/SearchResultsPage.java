/*
 * One page of search results built through setters, with regular and featured-dealer cells kept in
 * separate lists plus a page number and channel. Its get returns null for any out-of-range
 * position rather than throwing. getSize and get both read the search-results list, so
 * setSearchResults must be called before either is used.
 */
package ie.telsario.android.domain.results;

import ie.telsario.android.domain.search.Channel;

import java.io.Serializable;
import java.util.List;

public class SearchResultsPage implements Serializable {

    private static final long serialVersionUID = 4462572465771744108L;

    private List<SearchResultCell> searchResults;
    private List<SearchResultCell> featuredDealerResults;
    private int pageNumber;
    private Channel channel;

    public int getPageNumber() {
        return pageNumber;
    }

    public List<SearchResultCell> getSearchResults() {
        return searchResults;
    }

    public List<SearchResultCell> getFeaturedDealerResults() {
        return featuredDealerResults;
    }

    /**
     * Relies on setSearchResults having been called; otherwise the field is null.
     */
    public int getSize() {
        return searchResults.size();
    }

    public SearchResultCell get(final int position) {
        // A bounds check here means negative or too-large positions yield null, so callers must
        // handle a null cell.
        if ((position >= 0) && (position < getSize())) {
            return searchResults.get(position);
        } else {
            return null;
        }
    }

    public void setSearchResults(List<SearchResultCell> searchResults) {
        this.searchResults = searchResults;
    }

    public void setFeaturedDealerResults(List<SearchResultCell> featuredDealerResults) {
        this.featuredDealerResults = featuredDealerResults;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
