package ie.telsario.android.ui.fpa.expertreviews;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview;
import ie.telsario.android.ui.fpa.expertreviews.adapter.ExpertReviewsListAdapter;
import ie.telsario.android.ui.fpa.expertreviews.adapter.binder.PhoneExpertReviewsRowBinder;

/**
 * Expert reviews detail fragment. 
 */
public class ExpertReviewsFragment extends AbstractExpertReviewsFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A single review is opened directly instead of being shown as a one-row list. This
		// assumes the ad is present; an absent reviews wrapper means there are no reviews.
		if (getExpertReview() == null && getFullPageAd().getExpertReviewsWrapper() != null
				&& getFullPageAd().getExpertReviewsWrapper().getReviewCount() == 1) {
			setExpertReview(getFullPageAd().getExpertReviewsWrapper().getExpertReviews().get(0));
		} 
		
		// Exactly one of the list and the detail panel is visible.
		if (getExpertReview() == null) {
			configureList();
			expertReviewPanel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			expertReviewPanel.setVisibility(View.VISIBLE);
			setExpertReview(getExpertReview());
		}
	}
	
	@Override
	protected ExpertReviewsListAdapter getAdapter() {
		return new ExpertReviewsListAdapter(getFullPageAd().getExpertReviewsWrapper(), getActivity(),
				new PhoneExpertReviewsRowBinder(getApplication(), (AppCompatActivity) getActivity()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		if (getListAdapter() != null) {
			final ExpertReview expertReview = getListAdapter().getItem(position);
			// The chosen review is passed to a new fragment; this one stays the list to come back
			// to. Without a fragment manager the tap does nothing.
			if (expertReview != null && getFragmentManager() != null) {
				NavigationHelper.Companion.launchExpertReviewsFragment(getFragmentManager(), getFullPageAd(), expertReview);
			}
		}		
	}

	@Override
	public void setExpertReview(ExpertReview review) {
		super.setExpertReview(review);
	}
}
