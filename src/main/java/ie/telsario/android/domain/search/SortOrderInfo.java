/*
 * Wraps the sort options returned with search results, each a key/order pair with a display name
 * and a selected flag. Lookups scan the list linearly, either for the first entry flagged selected
 * or for an exact key-and-order match. SortOrder equality uses only key and order, so the fixed
 * pairs built by KnownSortOrders compare equal to matching entries from the list.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.SerializedName;

import ie.telsario.android.domain.sort.SearchSortOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Wrapper for List sort options and DTOs to match json from search engine...
 */
public class SortOrderInfo implements Serializable {

    private List<SortOrder> sortOrders = new ArrayList<SortOrder>();

    public SortOrderInfo(List<SortOrder> sortOrders) {
        this.sortOrders = sortOrders;
    }

    public List<SortOrder> getAllSortOrders() {
        return sortOrders;
    }

    /**
     * The first entry whose selected flag is TRUE wins; null and FALSE flags are skipped, and null
     * is returned when no entry is selected.
     */
    public SortOrder getSelectedSortOrder() {
        for (SortOrder sortOrder : sortOrders) {
            if (BooleanUtils.isTrue(sortOrder.selected)) {
                return sortOrder;
            }
        }

        return null;
    }

    /**
     * Both key and order must match exactly and case-sensitively, e.g. ("Price", "Asc"); each
     * entry's key and order must be non-null for the comparison to run, and null is returned when
     * nothing matches.
     */
    public SortOrder getSortOrder(String sortKey, String sortOrder) {
        for (SortOrder sortOrderDto : sortOrders) {
            if (sortOrderDto.getSortKey().equals(sortKey) && sortOrderDto.getSortOrder().equals(sortOrder)) {
                return sortOrderDto;
            }
        }

        return null;
    }

    /**
     * Data transfer object for SortOrder data.
     */
    public static class SortOrder implements SearchSortOption {

        private String displayName;

        /**
         * Gson reads this from the JSON field "Sort_Key" rather than the Java field name;
         * sortOrder works the same way with "Sort_Order".
         */
        @SerializedName("Sort_Key")
        private String sortKey;

        @SerializedName("Sort_Order")
        private String sortOrder;

        private Boolean selected;

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getName() {
            return displayName;
        }

        /**
         * Display name and selected flag are ignored, so two entries with the same key and order
         * are equal even if they are labelled differently.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SortOrder sortOrder1 = (SortOrder) o;

            if (sortKey != null ? !sortKey.equals(sortOrder1.sortKey) : sortOrder1.sortKey != null) {

                return false;
            }
            return sortOrder != null ? sortOrder.equals(sortOrder1.sortOrder) : sortOrder1.sortOrder == null;

        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, with null counting as 0, so equal
            // objects hash alike.
            int result = sortKey != null ? sortKey.hashCode() : 0;
            result = 31 * result + (sortOrder != null ? sortOrder.hashCode() : 0);
            return result;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * The default sort orders known from the search engine.
     */
    public enum KnownSortOrders {

        SPONSORED,
        PRICE_ASCENDING,
        MOST_RECENTLY_PLACED_PREFER_IMAGES;

        /**
         * Each call builds a new SortOrder with no display name and a null selected flag.
         */
        public SortOrder getSortOrder() {

            SortOrder sortOrder = new SortOrder();
            switch (this) {
                case PRICE_ASCENDING:
                    sortOrder.setSortKey("Price");
                    sortOrder.setSortOrder("Asc");
                    break;
                case MOST_RECENTLY_PLACED_PREFER_IMAGES:
                    sortOrder.setSortKey("PlacementDatePreferImages");
                    sortOrder.setSortOrder("Desc");
                    break;
                case SPONSORED:
                    sortOrder.setSortKey("PaidFor");
                    sortOrder.setSortOrder("Desc");
                    break;
            }

            return sortOrder;
        }
    }
}
