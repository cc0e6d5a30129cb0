/*
 * Page position for paged results; hasNext decides whether another page exists, and getNextPage
 * only returns nextPage when it does, otherwise logging a warning and repeating the current page.
 */
package ie.telsario.android.domain.results;

import ie.telsario.android.logging.LogFactory;

import java.io.Serializable;

public class Paginator implements Serializable {

    public final int currentPage;
    public final int totalPages;
    public final int totalResults;
    private final int nextPage;

    public Paginator(final int currentPage, final int nextPage, final int totalPages, final int totalResults) {
        this.currentPage = currentPage;
        this.nextPage = nextPage;
        this.totalPages = totalPages;
        this.totalResults = totalResults;
    }

    /**
     * Defaults to page 1 with nextPage -1, so hasNext is false until real values are supplied.
     */
    public Paginator() {
        this(1, -1, -1, 0);
    }

    public int getNextPage() {
        if (hasNext()) {
            return nextPage;
        } else {
            LogFactory.w("#getNextPage(): Should not ask for more pages!!!");
            return currentPage;
        }
    }

    public boolean hasNext() {
        // All three must hold: nextPage 3, currentPage 2 and totalPages 5 give true, while
        // currentPage 5 of 5, a single page or nextPage -1 give false.
        return nextPage != -1 && currentPage != totalPages && totalPages > 1;
    }

    public boolean isFirst() {
        // Page numbers 1 and below, including 0, count as first.
        return  currentPage < 2;
    }



}
