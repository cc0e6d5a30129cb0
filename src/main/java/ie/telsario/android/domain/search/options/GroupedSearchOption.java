package ie.telsario.android.domain.search.options;

/**
 * A search option in a list grouped by first letter. Header rows carry the group letter as both
 * name and value; the other rows are the options of that group.
 */
public class GroupedSearchOption extends SearchOption {

    private final boolean groupHeader;

    public GroupedSearchOption(String name, String value, String count, boolean groupHeader) {
        super(name, value, count);
        this.groupHeader = groupHeader;
    }

    @Override
    public boolean isGroupHeader() {
        return groupHeader;
    }
}
