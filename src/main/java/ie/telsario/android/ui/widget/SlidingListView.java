package ie.telsario.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A view that encapsulates a list of views.
 */
public class SlidingListView extends LinearLayout {

	public SlidingListView(Context context) {
		super(context);
	}

	public SlidingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the {@link SlidingListAdapter} to create the views for the sliding
	 * list.
	 * 
	 * @param adapter
	 *            {@link SlidingListAdapter} to create the views for the list
	 */
	public void setAdapter(SlidingListAdapter adapter) {
		// The adapter adds the child views itself. The adapter is not stored, so changed data
		// needs another setAdapter call.
		adapter.inflateViews(this);
	}
}
