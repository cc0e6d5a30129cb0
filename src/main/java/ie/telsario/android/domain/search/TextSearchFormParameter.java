/*
 * A free-text field that reuses the form parameter type but reports its own typed value as both
 * name and value, in place of a selected option.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

/**
 * Text search parameter / input form field.
 */
public class TextSearchFormParameter extends SearchFormParameter {

    private static final long serialVersionUID = -4947795635051884323L;

    @Expose
    private String value;

    public String getValue() {
        return value;
    }

    public String getName() {
        return value;
    }

    @Override
    public void clearSelection() {
        // Only the text is cleared; the options and the selected option are left as they are.
        value = null;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public SearchParameter copy() {
        // The copy carries just the text, so its options and forced flag keep their defaults.
        TextSearchFormParameter clone = new TextSearchFormParameter();
        clone.setValue(value);

        return clone;
    }
}
