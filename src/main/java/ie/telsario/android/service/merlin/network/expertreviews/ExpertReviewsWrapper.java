package ie.telsario.android.service.merlin.network.expertreviews;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The expert reviews found for one make and model, in feed order. It travels inside a FullPageAd,
 * so it is Serializable.
 */
public class ExpertReviewsWrapper implements Serializable {

    private final String make;
    private final String model;
    private final List<ExpertReview> expertReviews = new ArrayList<>();
    /**
     * Position of the review shown as selected in the review list. No caller moves it, so the
     * first review stays marked.
     */
    private int currentReview;

    public ExpertReviewsWrapper(String make, String model) {
        this.make = make;
        this.model = model;
    }

    public void addExpertReview(ExpertReview expertReview) {
        expertReviews.add(expertReview);
    }

    public List<ExpertReview> getExpertReviews() {
        return expertReviews;
    }

    public int getReviewCount() {
        return expertReviews.size();
    }

    public int getCurrentReview() {
        return currentReview;
    }
}
