/*
 * Carries the parameters of one owner-reviews query: make, model and generation id pick the
 * vehicle, and the sort option and page number pick which slice of reviews comes back. The first
 * three are fixed at construction. Sort and page have setters, so an existing request can be
 * re-sorted or moved to another page. No range is checked for the page number. It implements
 * Serializable.
 */
package ie.telsario.android.service.sss.network.ownerreviews;

import ie.telsario.android.domain.fpa.ownerreviews.ReviewSortOption;

import java.io.Serializable;

public class OwnerReviewsRequest implements Serializable {
    private String make;
    private String model;
    private String generationId;
    private ReviewSortOption sortOption;
    private int pageNumber;

    public OwnerReviewsRequest(String make, String model, String generationId, ReviewSortOption sortOption, int pageNumber) {
        this.make = make;
        this.model = model;
        this.generationId = generationId;
        this.sortOption = sortOption;
        this.pageNumber = pageNumber;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getGenerationId() {
        return generationId;
    }

    public ReviewSortOption getSortOption() {
        return sortOption;
    }

    public void setSortOption(ReviewSortOption sortOption) {
        this.sortOption = sortOption;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
