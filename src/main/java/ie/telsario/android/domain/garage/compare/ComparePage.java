/*
 * Holds the data for a side-by-side comparison page: a list of adverts and a list of titled
 * sections, each section holding attributes with one text value per compared column. Each
 * attribute starts with every slot set to EMPTY_VALUE, so a column with no data still shows a
 * placeholder. Callers then write real values through the attribute's live value list.
 * CompareAdvert is a separate read-only holder of one vehicle's details, whose only derived value
 * is the joined make and model.
 */
package ie.telsario.android.domain.garage.compare;

import ie.telsario.android.domain.fpa.FullPageAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ComparePage implements Serializable {

    /**
     * Placeholder written into every attribute slot on creation, so unfilled cells print "-"
     * rather than being null.
     */
    public static final String EMPTY_VALUE = "-";

    private List<FullPageAd> adverts;

    private List<CompareSection> sections;

    /**
     * Stores the given lists as they are, without copying, so addAdvert and addSection write into
     * the caller's lists and those must be mutable.
     */
    public ComparePage(List<FullPageAd> adverts, List<CompareSection> sections) {
        this.adverts = adverts;
        this.sections = sections;
    }

    public void addAdvert(FullPageAd fullPageAd) {
        this.adverts.add(fullPageAd);
    }

    public void addSection(CompareSection compareSection) {
        this.sections.add(compareSection);
    }

    public List<FullPageAd> getAdverts() {
        return adverts;
    }

    public List<CompareSection> getSections() {
        return sections;
    }

    /**
     * A titled group of comparison rows; it always starts with an empty, mutable attribute list
     * that callers fill through getAttributes().
     */
    public static class CompareSection implements Serializable {

        private String title;

        private List<CompareAttribute> attributes;

        public String getTitle() {
            return title;
        }

        public List<CompareAttribute> getAttributes() {
            return attributes;
        }

        public CompareSection(String title) {
            this.title = title;
            this.attributes = new ArrayList<>();
        }

    }

    /**
     * One comparison row: a label, one value per compared column and a highlight flag that is
     * false until setHighlight is called.
     */
    public static class CompareAttribute implements Serializable {

        public static final String AVERAGE_RATING = "Average rating";

        private String label;
        private List<String> values;
        private boolean highlight;

        /**
         * The list is pre-filled so its size equals sizeValues and callers can set values by
         * index; sizeValues 3 gives ["-", "-", "-"] and 0 gives an empty list, while a negative
         * value makes the ArrayList constructor throw IllegalArgumentException.
         */
        public CompareAttribute(String label, int sizeValues) {
            this.label = label;
            this.values = new ArrayList<>(sizeValues);

            for(int i=0; i<sizeValues; i++) {  values.add(EMPTY_VALUE); }
        }

        public String getLabel() {
            return label;
        }

        public boolean isHighlight() {
            return highlight;
        }

        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        /**
         * Returns the live list, so set(i, value) here changes the row in place.
         */
        public List<String> getValues() {
            return values;
        }

    }

    /**
     * Read-only snapshot of one compared vehicle; only make and model get defaults, and every
     * other field starts as null, false or absent.
     */
    public static class CompareAdvert implements Serializable {

        private boolean lookupSuccessful;
        private String id;
        private String make;
        private String model;
        private String derivative;
        private String generationId;
        private String imageUrl;
        private String vehiclePriceExtra;
        private String vehicleTitle;
        private String advertCategory;
        private Boolean isTrade;
        private boolean displayAdvertiserAddress;
        private String price;
        private String[] vehicleLatLong;
        private String dealerId;
        private String[] imageUrls;
        private Integer userReviewRating;
        private Integer totalNumberOfReviews;

        /**
         * Empty strings rather than null keep getMake and getModel non-null for an object built
         * this way.
         */
        public CompareAdvert() {
            this.make = "";
            this.model = "";
        }

        /**
         * The model is only appended when the make is present: make "abc" with model "xyz" gives
         * "abc xyz", make "abc" with a blank model gives "abc", and a blank make gives "" whatever
         * the model is.
         */
        public String getMakeAndModel() {
            String makeModel = "";
            if (StringUtils.isNotBlank(make)) {
                makeModel = make;
                if (StringUtils.isNotBlank(model)) {
                    makeModel = makeModel + " " + model;
                }
            }
            return makeModel;
        }

        public String getId() {
            return id;
        }

        public boolean isLookupSuccessful() {
            return lookupSuccessful;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getDerivative() {
            return derivative;
        }

        public String getGenerationId() {
            return generationId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPrice() {
            return price;
        }

        public String getVehiclePriceExtra() {
            return vehiclePriceExtra;
        }

        public String getAdvertCategory() {
            return advertCategory;
        }

        public String getVehicleTitle() {
            return vehicleTitle;
        }

        public Boolean getIsTrade() {
            return isTrade;
        }

        public boolean isDisplayAdvertiserAddress() {
            return displayAdvertiserAddress;
        }

        public String[] getVehicleLatLong() {
            return vehicleLatLong;
        }

        public String getDealerId() {
            return dealerId;
        }

        public String[] getImageUrls() {
            return imageUrls;
        }

        public Integer getUserReviewRating() {
            return userReviewRating;
        }

        public Integer getTotalNumberOfReviews() {
            return totalNumberOfReviews;
        }
    }

}
