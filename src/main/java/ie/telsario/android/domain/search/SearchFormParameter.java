/*
 * Models a choice-based search field as a list of options, the option currently picked and a
 * forced flag. The name and value reported to callers come from the selected option, so both are
 * null until one is set. isEnabled combines option availability with the forced flag,
 * clearSelection falls back to the first option, and copy builds a new parameter that shares the
 * same option list. Methods that read or write the options list are synchronized on the instance.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

import ie.telsario.android.domain.search.options.SearchOption;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic Option search parameter entity
 */
public class SearchFormParameter implements SearchParameter {

    private static final long serialVersionUID = 1146301158432414162L;

    @Expose
    private boolean forced;

    @Expose
    private SearchOption selectedOption;

    protected List<SearchOption> options;

    public synchronized List<SearchOption> getOptions() {
        return options;
    }

    public String getValue() {
        return selectedOption != null ? selectedOption.getValue() : null;
    }

    public String getName() {
        return selectedOption != null ? selectedOption.getName() : null;
    }

    public synchronized void setOptions(List<SearchOption> options) {
        this.options = options;
    }

    /**
     * True for two or more options, or for a single option that is null or has a name; a lone
     * option whose name is null counts as no options, so isEnabled returns false.
     */
    private synchronized boolean hasOptions() {

        boolean hasOptions = options != null && !options.isEmpty();

        if (hasOptions) {
            SearchOption firstOption = options.get(0);
            hasOptions = options.size() != 1 || firstOption == null || firstOption.getName() != null;
        }

        return hasOptions;
    }

    public void setSelectedOption(SearchOption selectedOption) {
        this.selectedOption = selectedOption;
    }

    /**
     * The first option acts as the default; with a null or empty list the selection becomes null.
     */
    public synchronized void clearSelection() {
        if (options != null && !options.isEmpty()) {
            this.selectedOption = options.get(0);
        } else {
            selectedOption = null;
        }
    }

    public boolean isOptionSelected(SearchOption option) {
        return selectedOption != null && selectedOption.equals(option);
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isEnabled() {
        return hasOptions() && isNotForced();
    }

    public boolean isNotForced() {
        return !forced;
    }

    public boolean isForced() {
        return forced;
    }

    /**
     * MAKE and MODEL names are upper-cased, e.g. a selected name "Ford" comes back as "FORD";
     * other refinements return the name unchanged, and a null name stays null.
     */
    public String getNameByRefinement(SearchRefinement refinement) {

        String name = getName();
        switch (refinement) {
            case MODEL:
            case MAKE:
                name = StringUtils.upperCase(name);
                break;
            default:
                break;
        }

        return name;
    }

    public SearchOption getSelectedOption() {
        return selectedOption;
    }

    @Override
    public synchronized SearchParameter copy() {
        SearchFormParameter copy = new SearchFormParameter();
        // The copy holds the same list instance, not a duplicate, so changes to that list show in
        // both.
        copy.setOptions(options);
        copy.setSelectedOption(selectedOption);
        copy.setForced(forced);

        return copy;
    }
}
