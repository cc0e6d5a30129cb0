/*
 * After the parent's setup, this fetches the activity's action bar whenever the fragment is
 * attached to an activity.
 */
package ie.telsario.android.ui.fpa.expertreviews;

import android.os.Bundle;

/**
 * Expert review details fragment. 
 */
public class ExpertReviewFragment extends ExpertReviewsFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null != getActivity()) {
			getActivity().getActionBar();
		}
	}
}
