/*
 * Lists the two dealer kinds, each paired with a fixed key string that getSearchKey returns.
 */
package ie.telsario.android.domain.dealer;

public enum DealerType {
    USED_CAR_DEALER("usedcars"),
    MANUFACTURED_APPROVED_DEALER("usedapprovedcarfranchisee");

    private final String searchKey;

    DealerType(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
