/*
 * A base pager adapter whose pages are Views added to the container, paired with an optional row
 * of indicator views that follows the selected page. selected holds the current index.
 * setSelectedPosition clears the old indicator and marks the new one, and setIndicatorList applies
 * the stored index to a newly supplied list.
 */
package ie.telsario.android.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class PagerDialogAdapter extends PagerAdapter {

    private List<View> indicatorList;
    private int selected = 0;

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void unSelectIndicator(int selected) {
        // A position at or past the list size, or a missing list, is ignored.
        if (indicatorList != null && selected < indicatorList.size()) {
            View indicator = indicatorList.get(selected);
            if (indicator != null) {
                indicator.setSelected(false);
            }
        }
    }

    private void selectIndicator(int pos) {
        if (indicatorList != null && pos < indicatorList.size()) {
            View indicator = indicatorList.get(pos);
            if (indicator != null) {
                indicator.setSelected(true);
            }
            // selected changes only when the position fits the list, so a call made before
            // setIndicatorList keeps the old index.
            this.selected = pos;
        }
    }

    public void setIndicatorList(List<View> indicatorList) {
        this.indicatorList = indicatorList;

        selectIndicator(this.selected);
    }

    public void setSelectedPosition(int pos) {
        unSelectIndicator(selected);
        selectIndicator(pos);
    }

    public int getSelected() {
        return selected;
    }
}
