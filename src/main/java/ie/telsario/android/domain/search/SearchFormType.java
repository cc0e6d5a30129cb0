package ie.telsario.android.domain.search;

/**
 * The <code>SearchFormType</code> enum defines all possible form types for a search form field
 */
public enum SearchFormType {
    /**
     * A refinement with a null form type has no form field.
     */
    TEXT, MULTI_SELECT, SINGLE_SELECT, CHECK, LOCATION
}
