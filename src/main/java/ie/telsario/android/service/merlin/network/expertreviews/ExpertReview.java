package ie.telsario.android.service.merlin.network.expertreviews;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * One expert review, filled field by field from a row of the expert reviews feed. All values are
 * kept as the feed's strings; the rating is turned into a number only when read.
 */
public class ExpertReview implements Serializable {

    /**
     * The feed gives only the image file name; images are served from this folder on the feed's
     * host.
     */
    private static final String IMAGE_BASE_URL = "https://www.motors.example/mobile/images/reviews/";

    private String reviewId;
    private String make;
    private String model;
    private String title;
    private String subTitle;
    private String content;
    private String pros;
    private String cons;
    private String rating;
    private String ncapRating;
    private String reviewType;
    private String year;
    private String yearRange;
    private String variant;
    private String bodyType;
    private String datedDisplay;
    private String imageName;

    /**
     * The review's own title, or make, model and variant when the feed gives no title.
     */
    public String getReviewTitleString() {
        if (StringUtils.isNotBlank(title)) {
            return title;
        }
        return StringUtils.normalizeSpace(StringUtils.joinWith(" ",
                StringUtils.defaultString(make),
                StringUtils.defaultString(model),
                StringUtils.defaultString(variant)));
    }

    /**
     * @return the absolute image address, or null when the review has no image
     */
    public String getImageURL() {
        if (StringUtils.isBlank(imageName)) {
            return null;
        }
        return IMAGE_BASE_URL + imageName.trim();
    }

    /**
     * The label shown beside the rating stars, named after the review type when there is one.
     */
    public String getRatingTypeTitle() {
        if (StringUtils.isNotBlank(reviewType)) {
            return reviewType.trim() + " Rating";
        }
        return "Expert Rating";
    }

    /**
     * @return the rating out of five, or 0 when the feed's rating is missing or not a number
     */
    public float getRatingValue() {
        if (StringUtils.isBlank(rating)) {
            return 0f;
        }
        try {
            return Float.parseFloat(rating.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPros(String pros) {
        this.pros = pros;
    }

    public void setCons(String cons) {
        this.cons = cons;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setNcapRating(String ncapRating) {
        this.ncapRating = ncapRating;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setYearRange(String yearRange) {
        this.yearRange = yearRange;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setDatedDisplay(String datedDisplay) {
        this.datedDisplay = datedDisplay;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
