/*
 * Models a two-state search parameter whose value switches between two fixed strings. getValue
 * returns selectedValue while ticked and unSelectedValue otherwise, and getName reports that same
 * string. copy carries both strings and the selected flag into a new instance.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

public class CheckBoxParameter extends SearchFormParameter {

    private static final long serialVersionUID = 6809796641336286666L;

    @Expose
    private String unSelectedValue;

    @Expose
    private String selectedValue;

    @Expose
    private boolean selected = false;

    /**
     * Leaves both strings null, so getValue returns null in either state.
     */
    public CheckBoxParameter() {}

    public CheckBoxParameter(final String unSelectedValue, final String selectedValue) {
        this.unSelectedValue = unSelectedValue;
        this.selectedValue = selectedValue;
    }

    @Override
    public String getValue() {
        return isSelected() ? selectedValue : unSelectedValue;
    }

    @Override
    public String getName() {
        return this.getValue();
    }

    @Override
    public void clearSelection() {
        // Only unticks the box; both strings are kept.
        selected = false;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public SearchParameter copy() {
        final CheckBoxParameter parameter = new CheckBoxParameter(this.unSelectedValue, this.selectedValue);
        parameter.setSelected(selected);
        return parameter;
    }
}
