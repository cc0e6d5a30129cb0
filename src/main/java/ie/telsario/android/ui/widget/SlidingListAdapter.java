/*
 * Supplies rows to a SlidingListView, whose setAdapter calls inflateViews with itself as parent.
 */
package ie.telsario.android.ui.widget;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingListAdapter<T> {

	void inflateViews(ViewGroup parent);

	int getCount();

	View getView(int position, ViewGroup view);

	T getItem(int position);

}
