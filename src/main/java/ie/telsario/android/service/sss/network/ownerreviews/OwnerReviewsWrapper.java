/*
 * Carries one page of owner reviews and the generation's details as plain mutable state, filled
 * through setters and addOwnerReview and read back through getters.
 */
package ie.telsario.android.service.sss.network.ownerreviews;

import ie.telsario.android.domain.fpa.ownerreviews.OwnerReview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of owner reviews for a vehicle generation, with the generation's details: make, model,
 * body type, production years, overall rating (in hundredths of a star), the total number of
 * reviews and the number of this page. The image address comes without a scheme.
 */
public class OwnerReviewsWrapper implements Serializable {

    private String make;
    private String model;
    private String bodyType;
    private String introductionYear;
    private String discontinueYear;
    /**
     * Hundredths of a star, so a stored 425 reads as 4.25 stars.
     */
    private int overallRating;
    /**
     * Set on its own and never derived from ownerReviews, which holds only this page's reviews.
     */
    private int reviewCount;
    private int pageNumber;
    private String imageUrl;
    private String channel;
    /**
     * Starts empty, so getOwnerReviews gives an empty list rather than null until setOwnerReviews
     * is given null.
     */
    private List<OwnerReview> ownerReviews = new ArrayList<OwnerReview>();

    /**
     * Appends to whichever list is current, including one passed to setOwnerReviews, so that list
     * has to accept additions.
     */
    public void addOwnerReview(OwnerReview ownerReview) {
        ownerReviews.add(ownerReview);
    }

    public List<OwnerReview> getOwnerReviews() {
        // The live list rather than a copy, so changes made through it change this page.
        return ownerReviews;
    }

    public void setOwnerReviews(List<OwnerReview> ownerReviews) {
        // Replaces the list outright, so reviews added earlier are no longer held here.
        this.ownerReviews = ownerReviews;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getIntroductionYear() {
        return introductionYear;
    }

    public void setIntroductionYear(String introductionYear) {
        this.introductionYear = introductionYear;
    }

    public String getDiscontinueYear() {
        return discontinueYear;
    }

    public void setDiscontinueYear(String discontinueYear) {
        this.discontinueYear = discontinueYear;
    }

    public int getOverallRating() {
        return overallRating;
    }

    public void setOverallRating(int overallRating) {
        this.overallRating = overallRating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
