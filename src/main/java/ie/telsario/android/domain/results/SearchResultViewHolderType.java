/*
 * Lets a result item report which SearchResultsType layout it uses.
 */
package ie.telsario.android.domain.results;

public interface SearchResultViewHolderType {

    SearchResultsType getType();

}
