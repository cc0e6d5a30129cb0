/*
 * Shows a listing's expert reviews: a header with the vehicle title, review count and image, one
 * review's title, HTML text, rating type and stars, and a list of reviews. onCreateView binds
 * every view through getLayoutForFragment before onActivityCreated runs, so the populate methods
 * can rely on those fields. onActivityCreated reads the ad and review from saved state, or else
 * from the fragment arguments, under the same two keys that onSaveInstanceState writes.
 * setExpertReview both stores a review and redraws the review panel. Subclasses supply the list
 * adapter through getAdapter, which configureList asks for only when there is more than one
 * review.
 */
package ie.telsario.android.ui.fpa.expertreviews;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.fpa.expertreviews.adapter.ExpertReviewsListAdapter;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;

import java.util.Locale;

import merlin.search.android.R;

public abstract class AbstractExpertReviewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ImageView carImageView;
	private TextView carMakeModelText;
	private TextView reviewMakeModelText;
	private TextView reviewRatingTypeText;
	private TextView reviewsCountText;
	protected LinearLayout expertReviewPanel;
	protected ListView listView;
	private WebView reviewTextWebView;
	private ImageView ratingStar1;
	private ImageView ratingStar2;
	private ImageView ratingStar3;
	private ImageView ratingStar4;
	private ImageView ratingStar5;
	protected ExpertReview expertReview;
	private FullPageAd fullPageAd;
	
	private ExpertReviewsListAdapter listAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (null != savedInstanceState) {
			fullPageAd = (FullPageAd) savedInstanceState.getSerializable("keyFpa");
			expertReview = (ExpertReview) savedInstanceState.getSerializable("keyExpertReview");
			if ( null != expertReview ) {
				// This fills the review panel at once, which works because the views were bound in
				// onCreateView.
				setExpertReview(expertReview);
			}
		} 
		
		// Nothing was restored, so the arguments are read instead; this also replaces any review
		// taken from saved state with the one in the arguments.
		if (null == fullPageAd) {
			final Bundle args = getArguments();
	        fullPageAd = (FullPageAd) args.getSerializable("keyFpa");
			expertReview = (ExpertReview) args.getSerializable("keyExpertReview");
		}
		
		// Populate the header.
		populateHeader();
		
		// The page is always tracked under the cars channel's plural name, whatever the ad.
		PageTracker.trackFPAReviews(getEventBus(), Channel.CARS.getPluralisedName());
	}

	/** Populate the header. */
	public void populateHeader() {
		if (fullPageAd != null) {
			carMakeModelText.setText(getFullPageAd().getVehicleTitle());

			// A missing reviews wrapper counts as zero reviews: 0 gives "0 Reviews", 1 gives "1
			// Review" and 3 gives "3 Reviews".
			final int numberOfReviews = fullPageAd.getExpertReviewsWrapper() != null ? fullPageAd.getExpertReviewsWrapper().getReviewCount() : 0;
			String reviewsCountWording = String.format(Locale.ENGLISH, "%d Review", numberOfReviews);
			if (numberOfReviews != 1) {
				reviewsCountWording += "s";
			}
			reviewsCountText.setText(reviewsCountWording);

			// image
			if (fullPageAd.getImageUrl() != null) {
				// The model holds the image URL, the app's HTTP client and a fade-in animation,
				// and ImageDownloadHelper loads it into carImageView through the app cache.
				final ImageModel model = new ImageModel(fullPageAd.getImageUrl(),
						getApplication().getHttpClient(), AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				ImageDownloadHelper.loadBitmap(getApplication().getCache(), model, carImageView, getApplication().getResources(), BitmapFactory.decodeResource(getActivity().getResources(), R.id.search_result_cell_image));
			} else {
				carImageView.setVisibility(View.GONE);
			}
		}
	}

	/** Configure the list. */
	public void configureList() {
		if (getFullPageAd() != null && getFullPageAd().getExpertReviewsWrapper() != null) {
			// A list is only built for two or more reviews; otherwise it is hidden and listAdapter
			// stays null, so getListAdapter returns null.
			if (getFullPageAd().getExpertReviewsWrapper().getReviewCount() > 1) {
				listAdapter = getAdapter();
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(this);
			} else {
				listView.setVisibility(View.GONE);
			}
		}
	}

	/** Populate the review. */
	public void populateReview() {
		if (expertReview != null) {
			reviewMakeModelText.setText(expertReview.getReviewTitleString());
			// The review content is HTML, loaded with no base URL as UTF-8 text/html.
			reviewTextWebView.loadDataWithBaseURL(null, expertReview.getContent(), "text/html", "UTF-8", null);
			reviewRatingTypeText.setText(expertReview.getRatingTypeTitle());
			populateReviewStars(expertReview.getRatingValue());
		}
	}

	/**
	 * Set up the review stars on screen.
	 * 
	 * @param ratingValueOutOfFive
	 *            0-5
	 */
	private void populateReviewStars(float ratingValueOutOfFive) {
		// Every star is reset to grey first, so no icon from an earlier rating is left behind.
		final ImageView[] allStars = getStarViews();
		for (final ImageView image : allStars) {
			image.setImageResource(R.drawable.ic_main_grey_star);
		}

		// The rating is scaled to hundredths, and star i covers i*100 up to i*100+100: it is full
		// from 80 into that range and half from 30. For example, 3.5 becomes 350, so stars one to
		// three are full, star four is half (350 is at least 330 but below 380), and star five
		// stays grey.
		final int ratingValueOutOfFiveInt = (int) (ratingValueOutOfFive * 100);
		for (int i = 0; i < allStars.length; i++) {
			final int valueOfPrevious = i * 100;
			// Full star?
			if (ratingValueOutOfFiveInt >= valueOfPrevious + 80) {
				allStars[i].setImageResource(R.drawable.ic_main_full_star);

			} else if (ratingValueOutOfFiveInt >= valueOfPrevious + 30) {
				// Half star?
				allStars[i].setImageResource(R.drawable.ic_main_half_star);
			}
		}
	}

	/**
	 * The array order matters, because index i is the star drawn for the range starting at i*100.
	 */
	private ImageView[] getStarViews() {
		return new ImageView[] { ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5 };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getLayoutForFragment(inflater, container);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (null != outState) {
			// The ad is always written, even when null. The review is written only when present,
			// so a restore without one reads null.
			outState.putSerializable("keyFpa", fullPageAd);

			if (null != expertReview) {
				outState.putSerializable("keyExpertReview", expertReview);
			}
		}
	}

	/**
	 * This does nothing here; subclasses override it to act on a tapped list row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Binds every view field from fragment_expert_reviews, with the list under the platform's list
	 * id; the populate methods need these fields set.
	 */
	protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container) {
		final View rootView = inflater.inflate(R.layout.fragment_expert_reviews, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		carImageView = (ImageView) rootView.findViewById(R.id.car_image);
		carMakeModelText = (TextView) rootView.findViewById(R.id.make_and_model);
		reviewsCountText = (TextView) rootView.findViewById(R.id.number_of_reviews);
		reviewMakeModelText = (TextView) rootView.findViewById(R.id.review_make_model);
		reviewRatingTypeText = (TextView) rootView.findViewById(R.id.review_star_type);
		ratingStar1 = (ImageView) rootView.findViewById(R.id.review_star_1);
		ratingStar2 = (ImageView) rootView.findViewById(R.id.review_star_2);
		ratingStar3 = (ImageView) rootView.findViewById(R.id.review_star_3);
		ratingStar4 = (ImageView) rootView.findViewById(R.id.review_star_4);
		ratingStar5 = (ImageView) rootView.findViewById(R.id.review_star_5);
		reviewTextWebView = (WebView) rootView.findViewById(R.id.review_web_View);
		expertReviewPanel = (LinearLayout) rootView.findViewById(R.id.expert_review_panel);
		return rootView;
	}

	public FullPageAd getFullPageAd() {
		return fullPageAd;
	}

	public void setFullPageAd(FullPageAd fullPageAd) {
		this.fullPageAd = fullPageAd;
	}

	public ExpertReview getExpertReview() {
		return expertReview;
	}

	/**
	 * Storing the review also fills the panel, which reads the bound views, so this must not run
	 * before getLayoutForFragment.
	 */
	public void setExpertReview(ExpertReview expertReview) {
		this.expertReview = expertReview;
		this.populateReview();
	}

	public ExpertReviewsListAdapter getListAdapter() {
    	return listAdapter;
    }

	protected abstract ExpertReviewsListAdapter getAdapter();
}
