/*
 * Fills the phone layout of an owner review row with every detail: title, overall rating, four
 * category scores with five-star strips, body, reviewer name and place, review date, derivative,
 * and a usefulness tally. inflate looks up each child view once and stores it in a ViewHolder set
 * as the row's tag, and the list adapter passes that tag back to bind whenever the row is reused.
 * A review's isOpen flag decides whether the detail section shows and whether the title carries
 * the minus or the plus icon. Selection leaves phone rows unchanged.
 */
package ie.telsario.android.ui.fpa.ownerreviews.adapter.binder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;
import ie.telsario.android.ui.fpa.ownerreviews.OwnerReviewsHelper;
import ie.telsario.android.util.formatters.NumberFormatter;

import java.text.DateFormatSymbols;

import merlin.search.android.R;

public class PhoneOwnerReviewRowBinder implements OwnerReviewRowBinder<PhoneOwnerReviewRowBinder.ViewHolder> {
    @Override
    public void bind(ViewHolder viewHolder, OwnerReview ownerReview, DateFormatSymbols dateFormatter) {
        String readableRating = NumberFormatter.formatReviewRating(ownerReview.getOverallRating());
        viewHolder.title.setText(ownerReview.getTitle());
        viewHolder.rating.setText(readableRating);

        populateScores(ownerReview, viewHolder);

        populateReviewBody(ownerReview, dateFormatter, viewHolder);
        // Visibility and icon are set on every bind, because a recycled row may still show the
        // open or closed state of a different review.
        viewHolder.reviewsContent.setVisibility(ownerReview.isOpen() ? View.VISIBLE : View.GONE);
        viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(ownerReview.isOpen() ? viewHolder.minus : viewHolder.plus, null, null, null);
    }

    private void populateReviewBody(OwnerReview ownerReview, DateFormatSymbols dateFormatter, ViewHolder viewHolder) {
        viewHolder.reviewBody.setText(ownerReview.getBody());
        // A location counts only if it is non-null and not blank after trimming. The text is then
        // the first name, a space, the surname's first letter, " from " and the location;
        // otherwise it stops after the initial. An empty surname makes substring throw
        // StringIndexOutOfBoundsException.
        if (ownerReview.getLocation() != null && !ownerReview.getLocation().trim().equals("")) {
            viewHolder.reviewNameAndLocation.setText(ownerReview.getFirstName() + " " + ownerReview.getSurname().substring(0, 1) + " from " + ownerReview.getLocation());
        } else {
            viewHolder.reviewNameAndLocation.setText(ownerReview.getFirstName() + " " + ownerReview.getSurname().substring(0, 1));
        }

        // getMonths() is zero-based while the review month is one-based, so month 3 reads index 2,
        // which is March in an English locale. A month of 0 or less throws
        // ArrayIndexOutOfBoundsException. Day and year are printed as stored, without padding.
        viewHolder.reviewDate.setText("(Review date: " + ownerReview.getDay() + " " + dateFormatter.getMonths()[ownerReview.getMonth() - 1] + " " + ownerReview.getYear() + ")");

        viewHolder.derivative.setText(ownerReview.getDerivative());

        // The total is thumbs up plus thumbs down, so 7 up and 3 down gives "7 out of 10 readers
        // found this useful". With no votes it reads "0 out of 0".
        viewHolder.usersWhoFoundItUseful.setText((ownerReview.getThumbsUp() + " " + "out of " + (ownerReview.getThumbsUp() + ownerReview.getThumbsDown()) + " readers found this useful"));
    }

    /**
     * Each category gets a text rating from getScoreRating and a star strip from renderStarRating.
     * renderStarRating receives the full-star drawable, then the grey star for both of the
     * remaining drawable arguments.
     */
    private void populateScores(OwnerReview ownerReview, ViewHolder viewHolder) {
        viewHolder.practicalityScore.setText(OwnerReviewsHelper.getScoreRating(ownerReview.getPracticality()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getPracticality(), getPracticalityStars(viewHolder), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        viewHolder.reliabilityScore.setText(OwnerReviewsHelper.getScoreRating(ownerReview.getReliability()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getReliability(), getReliabilityStars(viewHolder), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        viewHolder.runningCostScore.setText(OwnerReviewsHelper.getScoreRating(ownerReview.getRunningCost()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getRunningCost(), getRunningCostStars(viewHolder), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);

        viewHolder.howItDrivesScore.setText(OwnerReviewsHelper.getScoreRating(ownerReview.getHowItDrives()));
        OwnerReviewsHelper.renderStarRating(ownerReview.getHowItDrives(), getHowItDrivesStars(viewHolder), R.drawable.ic_basic_full_star, R.drawable.ic_basic_grey_star, R.drawable.ic_basic_grey_star);
    }

    /**
     * Stars are listed first to fifth, which is the order renderStarRating receives them in. The
     * other three getters follow the same order.
     */
    private ImageView[] getPracticalityStars(ViewHolder viewHolder) {
        return new ImageView[]{viewHolder.practicalityStar1, viewHolder.practicalityStar2, viewHolder.practicalityStar3, viewHolder.practicalityStar4, viewHolder.practicalityStar5};
    }

    private ImageView[] getReliabilityStars(ViewHolder viewHolder) {
        return new ImageView[]{viewHolder.reliabilityStar1, viewHolder.reliabilityStar2, viewHolder.reliabilityStar3, viewHolder.reliabilityStar4, viewHolder.reliabilityStar5};
    }

    private ImageView[] getRunningCostStars(ViewHolder viewHolder) {
        return new ImageView[]{viewHolder.runningCostStar1, viewHolder.runningCostStar2, viewHolder.runningCostStar3, viewHolder.runningCostStar4, viewHolder.runningCostStar5};
    }

    private ImageView[] getHowItDrivesStars(ViewHolder viewHolder) {
        return new ImageView[]{viewHolder.howItDrivesStar1, viewHolder.howItDrivesStar2, viewHolder.howItDrivesStar3, viewHolder.howItDrivesStar4, viewHolder.howItDrivesStar5};
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup viewGroup) {
        // The parent is passed but attachToRoot is false, so the row gets the parent's layout
        // parameters while the ListView adds the row itself.
        View view = inflater.inflate(R.layout.list_item_owner_reviews, viewGroup, false);

        // All child lookups happen once here, and bind then reuses the cached references for every
        // review later shown in this row.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.heading);
        viewHolder.rating = (TextView) view.findViewById(R.id.overall_rating);
        viewHolder.reviewsContent = view.findViewById(R.id.reviewsContent);
        viewHolder.reviewBody = (TextView) view.findViewById(R.id.reviewBodyText);
        viewHolder.reviewNameAndLocation = (TextView) view.findViewById(R.id.reviewNameAndLocation);
        viewHolder.reviewDate = (TextView) view.findViewById(R.id.reviewDate);
        viewHolder.derivative = (TextView) view.findViewById(R.id.derivative);
        viewHolder.usersWhoFoundItUseful = (TextView) view.findViewById(R.id.usersWhoFoundItUseful);

        viewHolder.practicalityScore = (TextView) view.findViewById(R.id.practicalityScore);
        viewHolder.reliabilityScore = (TextView) view.findViewById(R.id.reliabilityScore);
        viewHolder.runningCostScore = (TextView) view.findViewById(R.id.runningCostScore);
        viewHolder.howItDrivesScore = (TextView) view.findViewById(R.id.howItDrivesScore);

        viewHolder.practicalityStar1 = (ImageView) view.findViewById(R.id.practicalityStar1);
        viewHolder.practicalityStar2 = (ImageView) view.findViewById(R.id.practicalityStar2);
        viewHolder.practicalityStar3 = (ImageView) view.findViewById(R.id.practicalityStar3);
        viewHolder.practicalityStar4 = (ImageView) view.findViewById(R.id.practicalityStar4);
        viewHolder.practicalityStar5 = (ImageView) view.findViewById(R.id.practicalityStar5);

        viewHolder.reliabilityStar1 = (ImageView) view.findViewById(R.id.reliabilityStar1);
        viewHolder.reliabilityStar2 = (ImageView) view.findViewById(R.id.reliabilityStar2);
        viewHolder.reliabilityStar3 = (ImageView) view.findViewById(R.id.reliabilityStar3);
        viewHolder.reliabilityStar4 = (ImageView) view.findViewById(R.id.reliabilityStar4);
        viewHolder.reliabilityStar5 = (ImageView) view.findViewById(R.id.reliabilityStar5);

        viewHolder.runningCostStar1 = (ImageView) view.findViewById(R.id.runningCostStar1);
        viewHolder.runningCostStar2 = (ImageView) view.findViewById(R.id.runningCostStar2);
        viewHolder.runningCostStar3 = (ImageView) view.findViewById(R.id.runningCostStar3);
        viewHolder.runningCostStar4 = (ImageView) view.findViewById(R.id.runningCostStar4);
        viewHolder.runningCostStar5 = (ImageView) view.findViewById(R.id.runningCostStar5);

        viewHolder.howItDrivesStar1 = (ImageView) view.findViewById(R.id.howItDrivesStar1);
        viewHolder.howItDrivesStar2 = (ImageView) view.findViewById(R.id.howItDrivesStar2);
        viewHolder.howItDrivesStar3 = (ImageView) view.findViewById(R.id.howItDrivesStar3);
        viewHolder.howItDrivesStar4 = (ImageView) view.findViewById(R.id.howItDrivesStar4);
        viewHolder.howItDrivesStar5 = (ImageView) view.findViewById(R.id.howItDrivesStar5);

        // Both icons are loaded once per row, so bind can swap them without going back to
        // resources.
        viewHolder.minus = view.getResources().getDrawable(R.drawable.ic_minus);
        viewHolder.plus = view.getResources().getDrawable(R.drawable.ic_plus);

        // The holder travels as the row's tag: the adapter reads it with getTag and hands it back
        // to bind.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Phone rows look the same whether selected or not, so both selection hooks are empty.
     */
    @Override
    public void setViewAsSelected(View view) {
    }

    @Override
    public void setViewAsUnselected(View view) {
    }

    /**
     * Holds the child views and icons found by inflate. Its fields are filled only there.
     */
    static class ViewHolder {
        TextView title;
        TextView rating;
        TextView reviewBody;
        TextView reviewDate;
        TextView reviewNameAndLocation;
        TextView derivative;
        TextView usersWhoFoundItUseful;

        TextView practicalityScore;
        TextView reliabilityScore;
        TextView runningCostScore;
        TextView howItDrivesScore;

        View reviewsContent;
        ImageView practicalityStar1;
        ImageView practicalityStar2;
        ImageView practicalityStar3;
        ImageView practicalityStar4;
        ImageView practicalityStar5;

        ImageView reliabilityStar1;
        ImageView reliabilityStar2;
        ImageView reliabilityStar3;
        ImageView reliabilityStar4;
        ImageView reliabilityStar5;

        ImageView runningCostStar1;
        ImageView runningCostStar2;
        ImageView runningCostStar3;
        ImageView runningCostStar4;
        ImageView runningCostStar5;

        ImageView howItDrivesStar1;
        ImageView howItDrivesStar2;
        ImageView howItDrivesStar3;
        ImageView howItDrivesStar4;
        ImageView howItDrivesStar5;

        Drawable minus;
        Drawable plus;
    }
}
