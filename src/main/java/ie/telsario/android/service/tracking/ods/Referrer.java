/*
 * Lists where an advert view came from. Each constant carries the name written to the ODS referrer
 * field, which may differ from the constant name.
 */
package ie.telsario.android.service.tracking.ods;

public enum Referrer {

    FULL_PAGE_AD("FULL_PAGE_ADVERT"),
    DEALER_STOCK_PAGE("DSV"),
    DEALER_MAP_VIEW("DEALER_MAP_VIEW"),
    NEAR_ME("NEAR_ME"),
    LIST_VIEW("LIST_VIEW"),
    MAP_VIEW("MAP_VIEW"),
    EMPTY("");

    private final String key;

    Referrer(String key) {
        this.key = key;
    }

    public String getReferrerName() {
        return key;
    }
}
