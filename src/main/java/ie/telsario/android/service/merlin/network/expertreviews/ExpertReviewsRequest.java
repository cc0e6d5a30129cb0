/*
 * Holds the query for an expert reviews fetch: make and model are fixed at construction, sort
 * option and page number can be set later, and generationId has no setter or constructor argument.
 */
package ie.telsario.android.service.merlin.network.expertreviews;

import ie.telsario.android.domain.fpa.ownerreviews.ReviewSortOption;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
public class ExpertReviewsRequest implements Serializable {
    private String make;
    private String model;
    private String generationId;
    @Setter
    private ReviewSortOption sortOption;
    @Setter
    private int pageNumber;

    public ExpertReviewsRequest(String make, String model) {
        this.make = make;
        this.model = model;
    }
}
