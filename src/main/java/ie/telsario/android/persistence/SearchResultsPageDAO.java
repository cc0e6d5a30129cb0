/*
 * Declares storage for pages of search results, looked up by page number and channel, with
 * counting, removal of a single page and a full clear.
 */
package ie.telsario.android.persistence;

import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.Channel;

public interface SearchResultsPageDAO {

    public SearchResultsPage getPage(int pageNumber, Channel channel);

    public void save(SearchResultsPage searchResultsPage);

    public Integer getCount();

    public void removePage(int i);

	void clear();

}
