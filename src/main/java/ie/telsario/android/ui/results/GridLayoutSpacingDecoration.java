/*
 * Adds spacing around each RecyclerView item: space on top and bottom always, and on left and
 * right only when more than one column is used. With space 8 and 2 columns, neighbouring cells end
 * up 16 pixels apart; with 1 column items span the full width.
 */
package ie.telsario.android.ui.results;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridLayoutSpacingDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int columns;

    public GridLayoutSpacingDecoration(final int space, final int columns) {
        this.space = space;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(final Rect outRect,
                               final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state) {
        boolean gridLayout = columns > 1;

        if (gridLayout) {
            outRect.left = space;
            outRect.right = space;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }

        outRect.bottom = space;
        outRect.top = space;

    }
}
