/*
 * Holds the sort bar's state: channel, result count, available options, selected option and a
 * heading string resource id. The adapter field is transient, so after deserialisation it is null
 * until setSortAdapter is called again. The options array is copied on the way in and on the way
 * out, so callers never share it. Setting a selection also moves the adapter's selected position
 * to match.
 */
package ie.telsario.android.ui.sort;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.ui.results.sort.SortOptionsSpinnerAdapter;

import java.io.Serializable;
import java.util.Arrays;

public class SortOptionModel implements Serializable {

    private static final long serialVersionUID = -3608325067180675789L;

    private final int headingId;
    private Channel channel;
    private int totalCount;
    private final SortOption[] sortOptions;
    private SortOption selectedSortOption;
    /** The adapter is not serialized. */
    private transient SortOptionsSpinnerAdapter sortAdapter;

    public SortOptionModel(final Channel channel, final SortOption[] sortOptions, final int headingId) {

        this.channel = channel;
        // A null array throws here, because length is read.
        this.sortOptions = Arrays.copyOf(sortOptions, sortOptions.length);
        this.headingId = headingId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public SortOption getSelectedSortOption() {
        return selectedSortOption;
    }

    /**
     * Finds the option's index by equals and passes it to the adapter. With options [A, B, C],
     * selecting C sets position 2. No match, including null, leaves the adapter's position
     * unchanged. On a match the adapter must already be set.
     */
    public void setSelectedSortOption(final SortOption selectedSortOption) {

        this.selectedSortOption = selectedSortOption;

        int index = 0;
        for (final SortOption val : sortOptions) {
            if (val.equals(selectedSortOption)) {
                sortAdapter.setSelectedPosition(index);
                break;
            }
            index++;
        }
    }

    public SortOption[] getSortOptions() {
        // Changes to the returned array do not affect the model.
        return Arrays.copyOf(sortOptions, sortOptions.length);
    }

    public Channel getChannel() {
        return channel;
    }

    public int getHeadingId() {
        return headingId;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public SortOptionsSpinnerAdapter getSortAdapter() {
        return sortAdapter;
    }

    public void setSortAdapter(SortOptionsSpinnerAdapter sortAdapter) {
        this.sortAdapter = sortAdapter;
    }
}
