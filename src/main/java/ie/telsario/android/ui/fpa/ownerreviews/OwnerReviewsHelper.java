/*
 * Static helpers that turn review scores, 100 per star, into star icons and x/5 text.
 */
package ie.telsario.android.ui.fpa.ownerreviews;

import android.widget.ImageView;

public class OwnerReviewsHelper {

    /**
     * A null rating counts as 0. Each star checks how far the rating reaches into its band of 100:
     * 80 or more is full, 30 or more half, else grey. E.g. 340 gives full, full, full, half, grey.
     */
    public static void renderStarRating(Integer rating, ImageView[] stars, int fullStarIcon, int halfStarIcon, int greyStarIcon) {
        if (rating == null) {
            rating = 0;
        }
        for (int i = 0; i < stars.length; i++) {
            int interval = i * 100;
            ImageView star = stars[i];
            if (rating >= interval + 80) {
                star.setImageResource(fullStarIcon);
            } else if (rating >= interval + 30) {
                star.setImageResource(halfStarIcon);
            } else {
                star.setImageResource(greyStarIcon);
            }
        }
    }

    /**
     * Integer division keeps whole stars only: 340 gives 3/5.
     */
    public static String getScoreRating(int score) {
        return Integer.toString(score / 100) + "/5";
    }
}
