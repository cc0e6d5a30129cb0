/*
 * Captures and restores the scroll position of an AbsListView as the first visible position plus
 * the pixel offset of the first child's top; an empty or null list leaves both at 0. Restoring a
 * ListView uses the offset but only on Lollipop or newer, while other list types jump to the
 * position alone.
 */
package ie.telsario.android.ui.results;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.Serializable;

public class ListViewState implements Serializable {
    private int index;
    private int offset;

    public ListViewState(final AbsListView listView) {
        if (listView != null && listView.getCount() > 0) {
            View view = listView.getChildAt(0);
            offset = view != null ? view.getTop() : 0;
            index = listView.getFirstVisiblePosition();
        }
    }

    public void restore(final AbsListView listView) {
        if (listView != null) {
            if (listView instanceof ListView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    listView.setSelectionFromTop(index, offset);
                }
            } else {
                listView.setSelection(index);
            }
        }
    }
}
