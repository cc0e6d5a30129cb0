/*
 * Spinner adapter for sort options that marks the chosen option with a tick in the drop-down list.
 * The caller stores the choice with setSelectedPosition, and getDropDownView compares each row's
 * position against it when drawing, while isNotSelected lets callers tell whether a tapped
 * position differs from the current choice.
 */
package ie.telsario.android.ui.results.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ie.telsario.android.domain.sort.SortOption;

import java.util.Arrays;

import merlin.search.android.R;

public class SortOptionsSpinnerAdapter extends ArrayAdapter<SortOption> {

	private int textViewResourceId;
	private SortOption[] options;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first option carries the tick until another position is set.
	 */
	private int selectedPosition;
	
	/**
	 * Keeps its own copy of the options array, so later changes to the caller's array do not reach
	 * the drop-down rows; the layout id is kept for the collapsed view.
	 */
	public SortOptionsSpinnerAdapter (Context context, int id, SortOption[] options) {
		super (context, id, options);
		textViewResourceId = id;
		this.options = Arrays.copyOf(options, options.length);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		return (convertView == null) ? inflater.inflate(textViewResourceId, parent, false) : convertView;
	}
	
	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		
		// The sort_spinner_item layout must have a TextView as its root, since the recycled or
		// inflated view is cast to one.
		TextView view = (TextView) ((convertView == null) 
				? inflater.inflate(R.layout.sort_spinner_item, parent, false) 
				: convertView);
		
		if (view != null) {
			view.setText(options[position].getName());
			if (position == selectedPosition) {
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_tick_blue, 0);
			} else {
				// Recycled rows may still hold the tick from an earlier position, so rows that
				// aren't selected clear their drawables explicitly.
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		return view;
	}

	public boolean isNotSelected(int position) {
		return position != selectedPosition;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	

}
