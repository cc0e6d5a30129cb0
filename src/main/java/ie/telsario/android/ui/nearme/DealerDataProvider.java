/*
 * Everything the dealer map screens and CTAPanelView need about one dealer. Because it is
 * Serializable, it can be stored in a Bundle, where AbstractDealerMapFragment reads it under
 * keyDataProvider.
 */
package ie.telsario.android.ui.nearme;

import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.tracking.ods.Referrer;

import java.io.Serializable;

public interface DealerDataProvider extends Serializable {
    Dealer getDealer();
    ContactDetails getContactDetails();
    SearchCriteria getSearchCriteria();
    SearchLocation getLocation();
    boolean showStockAndWebsiteLinks();
    Referrer getReferrer();
    boolean isFeatured();
}
