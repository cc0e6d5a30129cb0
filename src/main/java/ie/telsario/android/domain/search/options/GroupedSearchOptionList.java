package ie.telsario.android.domain.search.options;

import java.util.List;
import java.util.Map;

public class GroupedSearchOptionList {
    private Map<String, Integer> indexMap;
    private List<GroupedSearchOption> options;

    public GroupedSearchOptionList(Map<String, Integer> indexMap, List<GroupedSearchOption> options) {
        this.indexMap = indexMap;
        this.options = options;
    }

    /**
     * Retrieves the search term first index in the options list
     *
     * @param searchTerm
     * @return the index that represents the start of the searchTerm options
     */
    public Integer getIndex(String searchTerm) {
        // Returns null when the term has no entry, and unboxing that null into an int throws
        // NullPointerException.
        return indexMap.get(searchTerm);
    }

    public int getSize(){
        return options.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getSize() - 1.
     */
    public GroupedSearchOption getItem(int position){
        return options.get(position);
    }

}
