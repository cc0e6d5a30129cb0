/*
 * Shows one section of a ComparePage as a vertical list of rows. Each row has an attribute label
 * above a grid with one column per compared value. onCreate reads the page, the section index and
 * the highlight flag from the arguments that ComparePageAdapter writes. onCreateView then builds
 * one row per attribute, and an inner adapter colours each value cell.
 */
package ie.telsario.android.ui.garage.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.ui.BaseFragment;

import merlin.search.android.R;

public class ComparePageFragment extends BaseFragment {

    private ComparePage comparePage;
    private int sectionIndex;
    /**
     * Set by the adapter for the whole pager. A cell is shown in blue only when this flag and the
     * attribute's own highlight flag are both true.
     */
    private boolean highlight;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            comparePage = (ComparePage)bundle.getSerializable("comparePageKey");
            sectionIndex = bundle.getInt(ComparePageAdapter.COMPARE_SECTION_INDEX_KEY);
            highlight = bundle.getBoolean("highlightKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View compareView = inflater.inflate(R.layout.fragment_compare_page, container, false);
        ViewGroup rowContainer = (ViewGroup)compareView.findViewById(R.id.row_container);
        // Needs a page whose sections include sectionIndex. With no arguments, comparePage stays
        // null and this throws.
        ComparePage.CompareSection section = comparePage.getSections().get(sectionIndex);
        for (ComparePage.CompareAttribute attribute : section.getAttributes()) {
            addRow(inflater, rowContainer, attribute);
        }
        return compareView;
    }

    private void addRow(LayoutInflater inflater, ViewGroup rowContainer, ComparePage.CompareAttribute attribute) {

        ViewGroup row = (ViewGroup)inflater.inflate(R.layout.compare_section_row, rowContainer, false);
        ((TextView)row.findViewById(R.id.row_heading)).setText(attribute.getLabel());
        GridView gridView = (GridView)row.findViewById(R.id.row_grid);
        // Setting the column count to the number of values puts every value in a single line. For
        // example, three compared vehicles give one row of three cells.
        gridView.setNumColumns(attribute.getValues().size());
        ListAdapter adapter = new CompareSectionAttributeAdapter(attribute, inflater);
        gridView.setAdapter(adapter);
        rowContainer.addView(row);
    }

    private class CompareSectionAttributeAdapter extends BaseAdapter {

        private final ComparePage.CompareAttribute attribute;
        private final LayoutInflater inflater;

        public CompareSectionAttributeAdapter(final ComparePage.CompareAttribute attribute, final LayoutInflater inflater) {

            this.attribute = attribute;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {

            return attribute.getValues().size();
        }

        @Override
        public Object getItem(int position) {

            return attribute.getValues().get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every item returns 0, so the grid gets no distinct ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is inflated on each call and convertView is not reused.
            View row;

            // Rows are recognised by their exact label text. "Average rating" uses the reviews
            // layout with dark grey text on grey and never takes the highlight colour.
            if ("Average rating".equals(attribute.getLabel())) {
                row = inflater.inflate(R.layout.list_item_compare_reviews_attribute, parent, false);
                TextView value = (TextView)row.findViewById(R.id.value);
                value.setTextColor(getResources().getColor(R.color.body_text_dark_grey));
                row.setBackgroundColor(getResources().getColor(R.color.grey));
            }
            else {
                row = inflater.inflate(R.layout.list_item_compare_attribute, parent, false);
                if (highlight && attribute.isHighlight()) {
                    row.setBackgroundColor(getResources().getColor(R.color.blue_light));
                }
                else {
                    row.setBackgroundColor(getResources().getColor(R.color.grey));
                }
            }

            TextView value = (TextView)row.findViewById(R.id.value);
            // Each value must be a String, or this cast throws ClassCastException.
            value.setText((String)getItem(position));

            return row;
        }
    }
}
