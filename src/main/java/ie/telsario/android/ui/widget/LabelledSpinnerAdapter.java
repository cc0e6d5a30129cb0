package ie.telsario.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import merlin.search.android.R;

/**
 * Spinner adapter whose closed view shows a fixed title from titleResourceId beside the selected
 * value, while the drop-down lists only the values.
 */
public class LabelledSpinnerAdapter extends ArrayAdapter<CharSequence> {
	private int textViewResourceId;
	private final int titleResourceId;
	private LayoutInflater inflater;

	public LabelledSpinnerAdapter(Context context, int textViewResourceId, CharSequence[] allValues, int titleResourceId) {
		super(context, textViewResourceId, allValues);
		this.textViewResourceId = textViewResourceId;
		this.titleResourceId = titleResourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout) convertView;
		if (view == null) {
			// The layout passed as textViewResourceId must have a LinearLayout root holding
			// R.id.label and R.id.value, or the cast or the lookups fail.
			view = (LinearLayout) inflater.inflate(textViewResourceId, parent, false);
		}

		if (view != null) {
			TextView title = (TextView) view.findViewById(R.id.label);
			title.setText(titleResourceId);

			CharSequence currentValue = getItem(position);
			TextView value = (TextView) view.findViewById(R.id.value);
			value.setText(currentValue);
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// Drop-down rows always use sort_spinner_item, whose root must be a TextView, whatever
			// layout the constructor got.
			view = (TextView) inflater.inflate(R.layout.sort_spinner_item, parent, false);
		}

		if (view != null) {
			view.setText(getItem(position));
		}

		return view;
	}
}
