/*
 * A placeholder search-result cell that always reports itself empty and is laid out as an
 * ADVERT-type cell.
 */
package ie.telsario.android.domain.results;

import java.io.Serializable;

public class EmptyCell implements SearchResultCell, Serializable {

    private static final long serialVersionUID = 5813047678068088618L;

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public SearchResultsType getType() {
        return SearchResultsType.ADVERT;
    }

}
