/*
 * Fills a compact tablet review row with just the title and overall rating, and marks the selected
 * row with a blue background and white text. Other rows get a white background and dark grey text.
 * It inflates the same layout as the phone binder but caches only those two views, while the
 * selection methods look the views up again on each call.
 */
package ie.telsario.android.ui.fpa.ownerreviews.adapter.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.util.formatters.NumberFormatter;

import java.text.DateFormatSymbols;

import merlin.search.android.R;

public class TabletOwnerReviewRowBinder implements OwnerReviewRowBinder<TabletOwnerReviewRowBinder.ViewHolder> {
    @Override
    public void bind(ViewHolder viewHolder, OwnerReview ownerReview, DateFormatSymbols dateFormatter) {
        String readableRating = NumberFormatter.formatReviewRating(ownerReview.getOverallRating());
        viewHolder.title.setText(ownerReview.getTitle());
        viewHolder.rating.setText(readableRating);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.list_item_owner_reviews, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.heading);
        viewHolder.rating = (TextView) view.findViewById(R.id.overall_rating);

        view.setTag(viewHolder);
        return view;
    }

    /**
     * The adapter calls this or setViewAsUnselected on every bind. Each one therefore sets the
     * background and both text colours, fully replacing whatever a recycled row showed before.
     */
    @Override
    public void setViewAsSelected(View view) {

        view.setBackgroundColor(view.getResources().getColor(R.color.blue));
        TextView title = (TextView) view.findViewById(R.id.heading);
        TextView rating = (TextView) view.findViewById(R.id.overall_rating);

        title.setTextColor(view.getResources().getColor(R.color.white));
        rating.setTextColor(view.getResources().getColor(R.color.white));
    }

    @Override
    public void setViewAsUnselected(View view) {

        view.setBackgroundColor(view.getResources().getColor(R.color.white));
        TextView title = (TextView) view.findViewById(R.id.heading);
        TextView rating = (TextView) view.findViewById(R.id.overall_rating);

        title.setTextColor(view.getResources().getColor(R.color.body_text_dark_grey));
        rating.setTextColor(view.getResources().getColor(R.color.body_text_dark_grey));
    }

    /**
     * Holds only the two views that bind writes to.
     */
    static class ViewHolder {
        TextView title;
        TextView rating;
    }
}
