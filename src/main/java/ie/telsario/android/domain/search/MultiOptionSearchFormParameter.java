/*
 * Holds a multi-select search parameter. selectedOptions stays sorted by option name with
 * duplicates skipped, and getValue and getName join the selected values or names for the query and
 * for display. clearSelection, hasAllSelected and copy also use the options list inherited from
 * SearchFormParameter; those three are synchronized on the instance, while appendOption and
 * removeOption are not.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.util.ATCollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MultiOptionSearchFormParameter extends SearchFormParameter {


    private static final long serialVersionUID = -1321057161990746377L;

    @Expose
    private List<SearchOption> selectedOptions = new ArrayList<>();

    /**
     * Orders options by name using String.compareTo, so the order is case-sensitive.
     */
    private static Comparator<SearchOption> searchOptionComparator = new Comparator<SearchOption>() {
        @Override
        public int compare(SearchOption left, SearchOption right) {
            return left.getName().compareTo(right.getName());
        }
    };

    public MultiOptionSearchFormParameter() {
    }

    /**
     * Duplicates are judged by contains, so an option equal to one already selected is ignored.
     * Re-sorting after each add keeps getValue and getName in name order.
     */
    public void appendOption(SearchOption option) {
        if (!isOptionSelected(option)) {
            selectedOptions.add(option);
            Collections.sort(selectedOptions, searchOptionComparator);
        }
    }

    public void removeOption(SearchOption option) {
        if (isOptionSelected(option)) {
            selectedOptions.remove(option);
        }
    }

    @Override
    public boolean isOptionSelected(SearchOption option) {
        return selectedOptions.contains(option);
    }

    @Override
    public String getValue() {
        String[] values = new String[selectedOptions.size()];
        for (int i = 0; i < selectedOptions.size(); i++) {
            values[i] = selectedOptions.get(i).getValue();
        }

        // Joins the selected values with a bare comma, for example "a,b"; an empty selection gives
        // an empty string.
        return StringUtils.join(values, ",");
    }

    @Override
    public String getName() {
        String[] values = new String[selectedOptions.size()];
        for (int i = 0; i < selectedOptions.size(); i++) {
            values[i] = selectedOptions.get(i).getName();
        }

        // Uses comma plus space for display, for example "Alpha, Beta".
        return StringUtils.join(values, ", ");
    }

    @Override
    public void setSelectedOption(SearchOption option) {
        if (option != null) {
            appendOption(option);
        }
    }

    @Override
    public synchronized void clearSelection() {
        // Despite the name, this resets the selection to a new list holding every available
        // option.
        selectedOptions = new ArrayList<SearchOption>(options);
    }

    public List<SearchOption> getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * True when this option is the only one selected.
     */
    public boolean isMinimumSelected(SearchOption option) {
        return (selectedOptions.size() == 1 && isOptionSelected(option));
    }

    public synchronized boolean hasAllSelected() {
        // Compares sizes only, not the members themselves.
        return ATCollectionUtils.getSize(selectedOptions) == ATCollectionUtils.getSize(options);
    }

    @Override
    public synchronized SearchParameter copy() {
        MultiOptionSearchFormParameter copy = new MultiOptionSearchFormParameter();
        copy.setForced(this.isForced());
        copy.setOptions(options);
        for (SearchOption searchOption : selectedOptions) {
            copy.appendOption(searchOption);
        }
        return copy;
    }
}
