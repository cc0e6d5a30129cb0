/*
 * Static helpers that inflate and bind the three kinds of search form row: select, text and
 * checkbox. Each inflate method stores a ViewHolder in the view's tag, and each bind method reads
 * it back, so a view must be bound as the same kind it was inflated as. The bind methods take the
 * label, the parameter and the updating or disabled state from a SearchFormRowHolder. They attach
 * listeners built by SearchFormHelper, and they grey out and disable a row while its holder
 * reports updating.
 */
package ie.telsario.android.ui.search.adapter;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ie.telsario.android.domain.search.CheckBoxParameter;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.ui.keyboard.KeyboardHelper;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

class SearchFormBinder {

    /**
     * These are colour resource ids, not colours; each bind resolves them with
     * getResources().getColor.
     */
    private static int normalValueColour = R.color.navy;
    private static int disabledValueColour = R.color.grey_dark;
    private static int highlightBackgroundColour = R.color.grey;

    /**
     * fieldWatcher is kept so the next bind of a recycled text view can detach the watcher the
     * previous bind attached.
     */
    static class ViewHolder {
        TextView name, value;
        View actionButton;
        TextWatcher fieldWatcher;
    }

    static View inflateSelectView(LayoutInflater inflater, ViewGroup parent) {
        return inflateBaseView(inflater, parent, R.layout.search_form_field_select, R.id.removeButton);
    }

    static View inflateTextView(LayoutInflater inflater, ViewGroup parent) {
        return inflateBaseView(inflater, parent, R.layout.search_form_field_text, R.id.removeButton);
    }

    /**
     * For checkbox rows the selected icon serves as the action view, so it is shown or hidden with
     * the selection state.
     */
    static View inflateCheckBoxView(LayoutInflater inflater, ViewGroup parent) {
        return inflateBaseView(inflater, parent, R.layout.search_form_field_checkbox, R.id.selectedIcon);
    }

    private static View inflateBaseView(LayoutInflater inflater, ViewGroup parent, int layout, int actionButton) {
        View convertView = inflater.inflate(layout, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.name = (TextView) convertView.findViewById(R.id.refinementName);
        vh.value = (TextView) convertView.findViewById(R.id.option_value);
        vh.actionButton = convertView.findViewById(actionButton);
        convertView.setTag(vh);
        return convertView;
    }

    /**
     * When the parameter is null, only the label is set and the rest of the view is left as it
     * was.
     */
    static void bindCheckBoxView(final View view, SearchFormRowHolder vh, SearchFormHelper searchFormHelper) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(vh.getLabelText());

        final CheckBoxParameter searchParameter = ((CheckBoxParameter) vh.getSearchParameter());
        if ( searchParameter != null ) {
            if (searchParameter.isSelected()) {
                viewHolder.value.setText(R.string.selected);
                viewHolder.value.setTextColor(view.getResources().getColor(normalValueColour));
                viewHolder.actionButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.value.setText(R.string.select);
                viewHolder.value.setTextColor(view.getResources().getColor(disabledValueColour));
                viewHolder.actionButton.setVisibility(View.GONE);
            }

            // While updating, the old click listener is kept, but a disabled view does not report
            // clicks.
            if (vh.isNotUpdating()) {
                viewHolder.name.setTextColor(view.getResources().getColor(normalValueColour));
                view.setOnClickListener(searchFormHelper.getCheckBoxClickListener(searchParameter));
                view.setEnabled(true);
            } else {
                viewHolder.name.setTextColor(view.getResources().getColor(disabledValueColour));
                view.setEnabled(false);
            }
        }
    }
    static void bindTextView(View convertView, SearchFormRowHolder vh, SearchFormHelper searchFormHelper, SearchFormHelper.FieldDoneEditCallback fieldDoneEditCallback) {
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The old watcher must be detached before setText below; otherwise filling a recycled view
        // would send this row's text into the refinement of the row it last showed.
        if (viewHolder.fieldWatcher != null) {
            viewHolder.value.removeTextChangedListener(viewHolder.fieldWatcher);
            viewHolder.fieldWatcher = null;
        }
        viewHolder.name.setText(vh.getLabelText());
        // The hint shows the refinement's default value while the field is empty.
        viewHolder.value.setHint(vh.getSearchRefinement().getDefaultValue());

        final SearchFormParameter searchParameter = ((SearchFormParameter) vh.getSearchParameter());
        // The remove button only appears when the parameter holds a value, and tapping it clears
        // that parameter.
        if (searchParameter != null && searchParameter.getValue() != null) /* Text field */ {
            viewHolder.value.setText(searchParameter.getValue());
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            viewHolder.actionButton.setOnClickListener(searchFormHelper.getRemoveClickListener(searchParameter));
        } else {
            // Clearing happens with no watcher attached, so no parameter is changed by it.
            viewHolder.value.setText(null);
            viewHolder.actionButton.setVisibility(View.GONE);
        }

        if (vh.isNotUpdating()) {
            // The watcher is added only after the text is set, so it sees user edits and not the
            // bind itself.
            viewHolder.fieldWatcher = searchFormHelper.getFieldWatcher(vh.getSearchRefinement());
            viewHolder.value.addTextChangedListener(viewHolder.fieldWatcher);
            viewHolder.value.setOnEditorActionListener(searchFormHelper.getTextEditorActionListener(fieldDoneEditCallback));

            viewHolder.name.setTextColor(convertView.getResources().getColor(normalValueColour));
            viewHolder.value.setEnabled(true);
            viewHolder.actionButton.setEnabled(true);
            // A tap anywhere on the row moves focus into the field and opens the keyboard.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performEditTextFocusSelection(viewHolder.value);
                }
            });
        } else {
            viewHolder.value.setEnabled(false);
            viewHolder.actionButton.setEnabled(false);
            viewHolder.name.setTextColor(convertView.getResources().getColor(disabledValueColour));
        }
    }

    static void bindSelectView(SearchFormRowHolder vh, SearchFormHelper searchFormHelper, View convertView) {
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        int disableColour = convertView.getResources().getColor(disabledValueColour);
        // resetRow runs first so a recycled view drops its old text, colours and action button
        // before the new state is applied.
        resetRow(viewHolder, convertView.getResources().getColor(normalValueColour), disableColour);
        viewHolder.name.setText(vh.getLabelText());

        // Rows without a search form parameter are shown greyed out and do not react to taps.
        if (vh.isSearchFormParameter()) {
            updateRow(vh, convertView, viewHolder, searchFormHelper, disableColour);
        } else {
            disableRow(viewHolder, convertView, disableColour);
        }

        // A new layout pass is requested because the text set above can change the size of both
        // views.
        viewHolder.value.requestLayout();
        viewHolder.name.requestLayout();
    }

    /**
     * A row with a selection also needs the row not to be disabled before it can be tapped; a row
     * without a selection only needs the parameter to be enabled and no update in progress.
     */
    private static void updateRow(SearchFormRowHolder vh, View convertView, ViewHolder viewHolder, SearchFormHelper searchFormHelper, int disableColour) {
        SearchFormParameter searchParameter = ((SearchFormParameter) vh.getSearchParameter());
        if (hasSelectedOption(searchParameter)) {
            // The value shows the name the parameter gives for this refinement, even when the row
            // is then disabled.
            viewHolder.value.setText(searchParameter.getNameByRefinement(vh.getSearchRefinement()));
            if (searchParameter.isEnabled() && vh.isNotUpdating() && !vh.isDisabled()) {
                updateRowWithSelectedValue(convertView, viewHolder, vh, disableColour, searchFormHelper);
            } else {
                disableRow(viewHolder, convertView, disableColour);
            }
        } else {
            if (searchParameter.isEnabled() && vh.isNotUpdating()) {
                updateRowWithNoSelectedValue(convertView, searchFormHelper, vh);
            } else {
                disableRow(viewHolder, convertView, disableColour);
            }
        }
    }

    private static void updateRowWithNoSelectedValue(View convertView, SearchFormHelper searchFormHelper, SearchFormRowHolder vh) {
        highlightRow(convertView, vh.isSelected());
        convertView.setOnClickListener(searchFormHelper.getRefinementClickListener(vh.getSearchRefinement(), vh.getChannel(), vh.getPosition()));
        convertView.setEnabled(true);
    }

    private static void updateRowWithSelectedValue(View convertView, ViewHolder viewHolder, SearchFormRowHolder vh, int disableColour, SearchFormHelper searchFormHelper) {
        viewHolder.value.setTextColor(convertView.getResources().getColor(normalValueColour));
        viewHolder.name.setTextColor(disableColour);
        highlightRow(convertView, vh.isSelected());
        // With no default value, tapping the row clears the selection and the remove button shows;
        // with a default, tapping the row opens the options again.
        if (vh.getSearchRefinement().getDefaultValue() == null) {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(searchFormHelper.getRemoveClickListener((SearchFormParameter) vh.getSearchParameter()));
        } else {
            convertView.setOnClickListener(searchFormHelper.getRefinementClickListener(vh.getSearchRefinement(), vh.getChannel(), vh.getPosition()));
        }
        convertView.setEnabled(true);
    }

    /**
     * true gives the grey highlight background; false makes the background transparent.
     */
    private static void highlightRow(View view, boolean enable) {
        if (enable) {
            view.setBackgroundResource(highlightBackgroundColour);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * A name that is blank, such as "  ", counts as no selection.
     */
    private static boolean hasSelectedOption(SearchFormParameter searchFormParameter) {
        return StringUtils.isNotBlank(searchFormParameter.getName());
    }

    /**
     * The click listener is left in place, but the disabled view does not report clicks to it.
     */
    private static void disableRow(ViewHolder vh, View convertView, int disableColour) {
        vh.name.setTextColor(disableColour);
        convertView.setBackgroundResource(android.R.color.transparent);
        convertView.setEnabled(false);
    }

    /**
     * The value starts in the disabled colour with the empty-option text;
     * updateRowWithSelectedValue changes the colour back when a selection is shown.
     */
    private static void resetRow(ViewHolder vh, int selectFontColour, int disableFontColour) {
        vh.name.setTextColor(selectFontColour);
        vh.value.setTextColor(disableFontColour);
        vh.value.setText(R.string.empty_option);
        vh.actionButton.setVisibility(View.GONE);
    }

    /**
     * Any exception is swallowed. For example, a value view that is not an EditText throws
     * ClassCastException at the cast after focus was already requested, and then the keyboard is
     * not shown.
     */
    private static void performEditTextFocusSelection(TextView textView) {
        try {
            textView.requestFocus();
            ((EditText) textView).setSelection(textView.getText().length());
            KeyboardHelper.INSTANCE.showKeyboard(textView);
        } catch (Exception e) {
        }
    }
}
