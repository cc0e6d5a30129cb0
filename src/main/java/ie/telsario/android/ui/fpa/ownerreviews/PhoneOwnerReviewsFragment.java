/*
 * Phone variant, where reviews expand in place in the list under a header row that scrolls with
 * the reviews and cannot be selected. A tap shows or hides a row's body, swaps the plus or minus
 * icon on its heading and records the open state on the review; a review view is tracked only on
 * opening.
 */
package ie.telsario.android.ui.fpa.ownerreviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.fpa.ownerreviews.adapter.OwnerReviewsListAdapter;
import ie.telsario.android.ui.fpa.ownerreviews.adapter.binder.PhoneOwnerReviewRowBinder;

import merlin.search.android.R;

public class PhoneOwnerReviewsFragment extends AbstractOwnerReviewsFragment {

    @Override
    protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container) {
        // super must run first because it sets reviewsList; the header gets no data object and
        // cannot be selected.
        View layout = super.getLayoutForFragment(inflater, container);
        View headerView = inflater.inflate(R.layout.partial_owner_reviews_header, null);
        reviewsList.addHeaderView(headerView, null, false);
        return layout;
    }

    @Override
    protected OwnerReviewsListAdapter getAdapter() {
        return new OwnerReviewsListAdapter(ownerReviewsRequest, getActivity(), getApplication(), new PhoneOwnerReviewRowBinder());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list's own adapter includes the header, so i counts it; the header row returns null
        // and is ignored.
        OwnerReview item = (OwnerReview) adapterView.getAdapter().getItem(i);
        if (item != null) {
            View reviewsContent = view.findViewById(R.id.reviewsContent);
            TextView heading = (TextView) view.findViewById(R.id.heading);
            // The row's current visibility decides whether to open or close, so the toggle always
            // matches what is on screen.
            if (reviewsContent.getVisibility() == View.GONE) {
                LinkTracker.trackReview(getEventBus(), reviewsWrapper);
                openReview(reviewsContent);
                toggleIcon(heading, true);
                item.setOpen(true);
            } else {
                closeReview(reviewsContent);
                toggleIcon(heading, false);
                item.setOpen(false);
            }
        }
    }

    private void toggleIcon(TextView heading, boolean open) {
        if (open) {
            heading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_minus, 0, 0, 0);
        } else {
            heading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus, 0, 0, 0);
        }
    }

    public void closeReview(View reviewsContent) {
        reviewsContent.setVisibility(View.GONE);
    }

    private void openReview(View reviewsContent) {
        reviewsContent.setVisibility(View.VISIBLE);
    }
}
