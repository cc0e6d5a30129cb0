/*
 * Spinner adapter over the items of a text array resource. Its getView inflates a new view from
 * the given layout on every call, without reusing convertView and without setting item text
 * itself.
 */
package ie.telsario.android.ui.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CellSizeSpinnerAdapter
        extends ArrayAdapter {
    private int textViewResourceId;
    private LayoutInflater inflater;

    public CellSizeSpinnerAdapter(Context context, int textViewResourceId, int arrayResourceId) {
        super(context, textViewResourceId, context.getResources().getTextArray(arrayResourceId));
        this.textViewResourceId = textViewResourceId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflater.inflate(textViewResourceId, parent, false);
    }
}
