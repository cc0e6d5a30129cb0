package ie.telsario.android.domain.results;

/**
 * Kinds of cells shown in the search results.
 */
public enum SearchResultsType {
    /**
     * The value each cell reports from getType(); EmptyCell also reports ADVERT.
     */
    ADVERT, MPU, MFD
}
