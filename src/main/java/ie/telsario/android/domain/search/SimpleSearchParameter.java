/*
 * Wraps a single string value that also serves as the parameter's name; it is never forced, and
 * copy returns a new instance holding the same value.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

/**
 * Simple, so no label and no selection.
 */
public class SimpleSearchParameter implements SearchParameter {

    private static final long serialVersionUID = -3131859387562412900L;

    @Expose
    private String value;

    public SimpleSearchParameter() {

    }

    public SimpleSearchParameter(String value) {
        this.value = value;
    }

    /**
     * Stores the number as text, e.g. 5 becomes "5".
     */
    public SimpleSearchParameter(int value) {
        this(String.valueOf(value));
    }

    public String getValue() {
        return value;
    }

    /**
     * Name and value are the same string.
     */
    public String getName() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public SearchParameter copy() {
        return new SimpleSearchParameter(value);
    }

    @Override
    public boolean isForced() {
        return false;
    }

    @Override
    public boolean isNotForced() {
        return true;
    }
}
