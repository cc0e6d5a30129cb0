/*
 * Tablet layout of the dealer's services as a table of four equal-width columns, one bulleted
 * service per cell, with the last row padded by empty cells.
 */
package ie.telsario.android.ui.fpa.aboutthisdealer;

import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import merlin.search.android.R;

public class TabletAboutThisDealerFragment extends AbstractAboutThisDealerFragment {

    @Override
    protected void formatServices(List<String> services) {

        TableLayout table = (TableLayout) findViewById(R.id.services_offered_table);

        int cols = 4;

        int size = services.size();

        int additionalRow = (size % cols == 0) ? 0 : 1;
        // Rows are the size divided by four, rounded up. Example: 6 services gives 2 rows and 8
        // cells; rows start at i 0 and 4, and cells 6 and 7 are left blank so both rows keep four
        // columns.
        int rows = size / cols + additionalRow;
        int rc = rows;
        TableRow tableRow = null;

        for (int i = 0; i < rows * cols; i++) {

            if (rc > 0 && (i % cols == 0)) {
                tableRow = new TableRow(getActivity());
                tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                table.addView(tableRow);
                rc--;
            }

            if (i < size) {
                addCellToTableRow(tableRow, "\u2022\u00A0" + services.get(i));
            }
            else {
                addCellToTableRow(tableRow, "");
            }
        }
    }

    private void addCellToTableRow(TableRow row, String text) {
        TextView textView = new TextView(getActivity());
        TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Equal weights make the four cells share the row width evenly.
        params.weight = 1.0f;
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.body_text_dark_grey));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        row.addView(textView);
    }
}
