/*
 * Tablet variant with a list beside a detail pane that shows the selected review's four category
 * scores and stars, title, body, author, date and usefulness count. The adapter holds the
 * selection: setUpFirstReview picks row 0 when a first page arrives, clicks move it, and the
 * selected position and list scroll state go through the Bundle. showOwnerReview is the single
 * path that fills the pane, from the click, restore and first-page paths.
 */
package ie.telsario.android.ui.fpa.ownerreviews;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.fpa.ownerreviews.adapter.OwnerReviewsListAdapter;
import ie.telsario.android.ui.fpa.ownerreviews.adapter.binder.TabletOwnerReviewRowBinder;
import ie.telsario.android.ui.results.ListViewState;

import java.text.DateFormatSymbols;

import merlin.search.android.R;

public class TabletOwnerReviewsFragment extends AbstractOwnerReviewsFragment {

    /**
     * Bundle key for the selected row; the list scroll state is saved under ListState.
     */
    private static final String SELECTED_POSITION = "keySelectedPosition";

    @Override
    protected OwnerReviewsListAdapter getAdapter() {
        return new OwnerReviewsListAdapter(ownerReviewsRequest, getActivity(), getApplication(), new TabletOwnerReviewRowBinder());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list has no header here, so i indexes the adapter directly. Clicking the row already
        // selected does nothing, so it is not tracked twice; otherwise the pane is filled, the
        // view tracked, and the adapter redrawn to move the highlight.
        if (ownerReviewsAdapter != null) {
            OwnerReview item = ownerReviewsAdapter.getItem(i);
            if (item != null) {
                if (!ownerReviewsAdapter.isSelected(i)) {
                    showOwnerReview(item);
                    LinkTracker.trackReview(getEventBus(), reviewsWrapper);
                    ownerReviewsAdapter.setSelectedPosition(i);
                    ownerReviewsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so the adapter exists and any saved reviews are already in it. The
        // saved selection is then applied, scroll restored and that review shown again;
        // showOwnerReview skips a null item.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.selectedPosition = savedInstanceState.getInt(SELECTED_POSITION);
            ListViewState listViewState = (ListViewState) savedInstanceState.getSerializable("ListState");
            ownerReviewsAdapter.setSelectedPosition(selectedPosition);
            ownerReviewsAdapter.notifyDataSetChanged();
            if (listViewState != null) {
                listViewState.restore(reviewsList);
            }
            showOwnerReview(ownerReviewsAdapter.getItem(selectedPosition));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved only while both the adapter and the list still exist.
            if (ownerReviewsAdapter != null && reviewsList != null) {
                savedInstanceState.putInt(SELECTED_POSITION, ownerReviewsAdapter.getSelectedPosition());
                savedInstanceState.putSerializable("ListState", new ListViewState(reviewsList));
            }
        }
    }

    @Override
    protected void setUpFirstReview(OwnerReview item) {
        if (item != null) {
            ownerReviewsAdapter.setSelectedPosition(0);
            ownerReviewsAdapter.notifyDataSetChanged();
            reviewsList.setSelection(0);
            showOwnerReview(item);
        }
    }

    private void showOwnerReview(OwnerReview ownerReview) {
        if (ownerReview != null) {
            populateScoresAndTitle(ownerReview);
            populateReviewBody(ownerReview, dateFormatter);
        }
    }

    /**
     * The author line is the first name plus the surname's initial, with from and the location
     * added when the location is not blank. The month is used as an index minus one, so 3 gives
     * getMonths()[2], March, and must lie from 1 to 12. With 7 thumbs up and 3 down the last line
     * reads 7 out of 10 readers found this useful.
     */
    private void populateReviewBody(OwnerReview ownerReview, DateFormatSymbols dateFormatter) {
        setTextOnView(R.id.reviewBodyText, ownerReview.getBody());
        if (ownerReview.getLocation() != null && !ownerReview.getLocation().trim().equals("")) {
            setTextOnView(R.id.reviewNameAndLocation, ownerReview.getFirstName() + " " + ownerReview.getSurname().substring(0, 1) + " from " + ownerReview.getLocation());
        } else {
            setTextOnView(R.id.reviewNameAndLocation, ownerReview.getFirstName() + " " + ownerReview.getSurname().substring(0, 1));
        }
        setTextOnView(R.id.reviewDate, "(Review date: " + ownerReview.getDay() + " " + dateFormatter.getMonths()[ownerReview.getMonth() - 1] + " " + ownerReview.getYear() + ")");
        setTextOnView(R.id.usersWhoFoundItUseful, ownerReview.getThumbsUp() + " out of " + (ownerReview.getThumbsUp() + ownerReview.getThumbsDown()) + " readers found this useful");
    }

    /**
     * Each of the four categories gets x/5 text and a star row. The grey icon is passed in the
     * half-star slot, so stars show only full or grey: 340 gives 3/5 and three full stars.
     */
    private void populateScoresAndTitle(OwnerReview ownerReview) {
        setTextOnView(R.id.practicalityScore, OwnerReviewsHelper.getScoreRating(ownerReview.getPracticality()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getPracticality(), getPracticalityStars(), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        setTextOnView(R.id.reliabilityScore, OwnerReviewsHelper.getScoreRating(ownerReview.getReliability()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getReliability(), getReliabilityStars(), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        setTextOnView(R.id.runningCostScore, OwnerReviewsHelper.getScoreRating(ownerReview.getRunningCost()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getRunningCost(), getRunningCostStars(), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        setTextOnView(R.id.howItDrivesScore, OwnerReviewsHelper.getScoreRating(ownerReview.getHowItDrives()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getHowItDrives(), getHowItDrivesStars(), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        setTextOnView(androidx.room.R.id.title, ownerReview.getTitle());
        setTextOnView(R.id.title_derivative, ownerReview.getDerivative());
    }

    /**
     * Star views in left-to-right order, as renderStarRating expects; the three getters below do
     * the same for their own categories.
     */
    private ImageView[] getPracticalityStars() {
        ImageView star0 = (ImageView) findViewById(R.id.practicalityStar1);
        ImageView star1 = (ImageView) findViewById(R.id.practicalityStar2);
        ImageView star2 = (ImageView) findViewById(R.id.practicalityStar3);
        ImageView star3 = (ImageView) findViewById(R.id.practicalityStar4);
        ImageView star4 = (ImageView) findViewById(R.id.practicalityStar5);
        return new ImageView[]{star0, star1, star2, star3, star4};
    }

    private ImageView[] getReliabilityStars() {
        ImageView star0 = (ImageView) findViewById(R.id.reliabilityStar1);
        ImageView star1 = (ImageView) findViewById(R.id.reliabilityStar2);
        ImageView star2 = (ImageView) findViewById(R.id.reliabilityStar3);
        ImageView star3 = (ImageView) findViewById(R.id.reliabilityStar4);
        ImageView star4 = (ImageView) findViewById(R.id.reliabilityStar5);
        return new ImageView[]{star0, star1, star2, star3, star4};
    }

    private ImageView[] getRunningCostStars() {
        ImageView star0 = (ImageView) findViewById(R.id.runningCostStar1);
        ImageView star1 = (ImageView) findViewById(R.id.runningCostStar2);
        ImageView star2 = (ImageView) findViewById(R.id.runningCostStar3);
        ImageView star3 = (ImageView) findViewById(R.id.runningCostStar4);
        ImageView star4 = (ImageView) findViewById(R.id.runningCostStar5);
        return new ImageView[]{star0, star1, star2, star3, star4};
    }

    private ImageView[] getHowItDrivesStars() {
        ImageView star0 = (ImageView) findViewById(R.id.howItDrivesStar1);
        ImageView star1 = (ImageView) findViewById(R.id.howItDrivesStar2);
        ImageView star2 = (ImageView) findViewById(R.id.howItDrivesStar3);
        ImageView star3 = (ImageView) findViewById(R.id.howItDrivesStar4);
        ImageView star4 = (ImageView) findViewById(R.id.howItDrivesStar5);
        return new ImageView[]{star0, star1, star2, star3, star4};
    }
}
