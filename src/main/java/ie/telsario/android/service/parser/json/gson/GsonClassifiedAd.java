/*
 * Holds one classified advert from a search response as plain data: an id, an optional distance
 * and three nested groups for vehicle, advert and dealer details. Nothing in these classes assigns
 * a field. Each field keeps its Java default (null for objects and boxed types, false for plain
 * booleans) unless the JSON mapper fills it, and the getters only return what was filled. A group
 * getter is null when the response lacks that group, so callers must check each level before
 * reading deeper.
 */
package ie.telsario.android.service.parser.json.gson;

import java.util.List;
import java.util.Map;

/**
 * Used to map the results of a search request to POJO's
 */
public class GsonClassifiedAd {
    private String id;
    /**
     * Boxed, so an advert without a distance reads as null, not 0; unboxing it straight into an
     * int would throw NullPointerException.
     */
    private Integer distanceFromVehicleLocation;
    private VehicleAttributes vehicleAttributes;
    private AdvertAttributes advertAttributes;
    private DealerAttributes dealerAttributes;

    public String getId() {
        return id;
    }

    public Integer getDistanceFromVehicleLocation() {
        return distanceFromVehicleLocation;
    }

    public AdvertAttributes getAdvertAttributes() {
        return advertAttributes;
    }

    public VehicleAttributes getVehicleAttributes() {
        return vehicleAttributes;
    }

    public DealerAttributes getDealerAttributes() {
        return dealerAttributes;
    }

    public static class AdvertAttributes {
        private String title;
        private String advertTitle;
        private String attentionGrabber;
        private ImageInfo imageInfo;
        private String oneSearchAds;
        /**
         * Prices are kept as the raw response strings and nothing here parses them, so callers
         * must not assume a numeric format.
         */
        private String price;
        private String channelSpecificPrice;
        private String savePriceMessage;
        private String vehiclePriceExtra;
        /**
         * These two Boolean fields can be null when absent, while isTrade and isUsedApproved below
         * are plain booleans that fall back to false.
         */
        private Boolean messoProduct;
        private Boolean premiumProduct;
        private boolean isTrade;
        private boolean isUsedApproved;

        /**
         * Reads isTrade, but the getter drops the is prefix, so code looking for isTrade() will
         * not find it.
         */
        public boolean getTrade() {
            return isTrade;
        }

        public String getChannelSpecificPrice() {
            return channelSpecificPrice;
        }

        public String getVehiclePriceExtra() {
            return vehiclePriceExtra;
        }

        public String getAdvertTitle() {
            return advertTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getAttentionGrabber() {
            return attentionGrabber;
        }

        public String getPrice() {
            return price;
        }

        public String getOneSearchAds() {
            return oneSearchAds;
        }

        public ImageInfo getImageInfo() {
            return imageInfo;
        }

        public Boolean getPremiumProduct() {
            return premiumProduct;
        }

        public Boolean getMessoProduct() {
            return messoProduct;
        }

        public String getSavePriceMessage() {
            return savePriceMessage;
        }

        public boolean isUsedApproved() {
            return isUsedApproved;
        }

        public static class ImageInfo {
            /**
             * Each image is a string-to-string map whose keys come straight from the response; the
             * list is null if imageInfo has no advertImages entry.
             */
            private List<Map<String, String>> advertImages;

            public List<Map<String, String>> getAdvertImages() {
                return advertImages;
            }

        }
    }

    public static class DealerAttributes {
        private String id;
        private String dealerGroup;

        /**
         * Returns the field named id, so a mapper that matches by field name fills it from id, not
         * from a dealerId key.
         */
        public String getDealerId() {
            return id;
        }

        public String getDealerGroup() {
            return dealerGroup;
        }
    }

    /**
     * Every vehicle attribute, including year, mileage and engine size, is a string exactly as
     * received, so numeric comparisons need explicit parsing.
     */
    public static class VehicleAttributes {
        private String writeoffCategory;
        private String yearOfManufacture;
        private String transmission;
        private String fuelType;
        private String bodyType;
        private String mileage;
        private String engineSize;
        private String regLetter;

        public String getYearOfManufacture() {
            return yearOfManufacture;
        }

        public String getRegLetter() {
            return regLetter;
        }

        public String getTransmission() {
            return transmission;
        }

        public String getFuelType() {
            return fuelType;
        }

        public String getBodyType() {
            return bodyType;
        }

        public String getMileage() {
            return mileage;
        }

        public String getEngineSize() {
            return engineSize;
        }

        public String getWriteoffCategory() {
            return writeoffCategory;
        }
    }
}
