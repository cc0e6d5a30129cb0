/*
 * Feeds a list view with expert reviews held by a wrapper, and hands row creation, data binding
 * and highlight styling to an injected row binder. The binder's inflate must tag each new row with
 * the holder that bind later receives through getTag. The wrapper's current review index decides
 * which single row is highlighted.
 */
package ie.telsario.android.ui.fpa.expertreviews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsWrapper;
import ie.telsario.android.ui.fpa.expertreviews.adapter.binder.ExpertReviewsRowBinder;

public class ExpertReviewsListAdapter extends BaseAdapter {

    /**
     * The only data source; when it is null, getCount reports an empty list and getItem returns
     * null.
     */
    private ExpertReviewsWrapper expertReviewsWrapper;
    protected final LayoutInflater inflater;
    protected final ExpertReviewsRowBinder rowBinder;

    public ExpertReviewsListAdapter(ExpertReviewsWrapper expertReviewsWrapper, Context context, ExpertReviewsRowBinder rowBinder) {
        this.expertReviewsWrapper = expertReviewsWrapper;
        this.inflater = LayoutInflater.from(context);
        this.rowBinder = rowBinder;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (expertReviewsWrapper != null) {
            count = expertReviewsWrapper.getReviewCount();
        }
        return count;
    }

    @Override
    public ExpertReview getItem(int i) {
        ExpertReview expertReview = null;
        if (expertReviewsWrapper != null) {
            expertReview = expertReviewsWrapper.getExpertReviews().get(i);
        }
        return expertReview;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            // A new row is inflated only when the list offers no recycled view, so the binder's
            // holder tag is created once per row view.
            convertView = rowBinder.inflate(inflater, viewGroup);
        }

        // The holder comes from the row's tag, which the binder stored during inflate, so bind
        // must accept the type that inflate tagged.
        rowBinder.bind(convertView.getTag(), expertReviewsWrapper.getExpertReviews().get(position));

        // Both branches set the background, because a recycled row still carries the highlight or
        // plain colour of the position it last showed.
        if(isSelected(position)){
            rowBinder.setViewAsSelected(convertView);
        }else {
            rowBinder.setViewAsUnselected(convertView);
        }

        return convertView;
    }

    /**
     * A row is selected when its position equals the wrapper's current review index, so at most
     * one row is highlighted at a time.
     */
    public boolean isSelected(int position) {
        boolean selected = false;

        if(position == expertReviewsWrapper.getCurrentReview()){
            selected = true;
        }

        return selected;
    }
}
