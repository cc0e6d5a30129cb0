/*
 * Supplies dealer and search data for a dealer shown from the near-me map. It holds a contact
 * record and the search criteria, and derives the dealer and the location from them, returning
 * null when either source is absent. The referrer is fixed to the dealer map view, and stock and
 * website links are always turned off.
 */
package ie.telsario.android.ui.nearme;

import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.tracking.ods.Referrer;

public class DefaultDealerDataProvider implements DealerDataProvider
{
    private ContactDetails dealerDetails;
    private SearchCriteria searchCriteria;
    /**
     * Stays false when built with the two-argument constructor; only the full-page-ad constructor
     * sets it.
     */
    private boolean featured;

    public DefaultDealerDataProvider(ContactDetails dealerDetails, SearchCriteria searchCriteria)
    {
        this.dealerDetails = dealerDetails;
        this.searchCriteria = searchCriteria;
    }

    public DefaultDealerDataProvider(SearchCriteria searchCriteria, FullPageAd dealerDetails, boolean isFeatured)
    {
        this.searchCriteria = searchCriteria;
        // The FullPageAd is stored in the ContactDetails field, so both constructors feed the same
        // getters.
        this.dealerDetails = dealerDetails;
        this.featured = isFeatured;
    }

    @Override
    public ContactDetails getContactDetails() {
        return dealerDetails;
    }

    @Override
    public Dealer getDealer() {
        return dealerDetails != null ? dealerDetails.getDealer() : null;
    }

    @Override
    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    @Override
    public SearchLocation getLocation() {
        return searchCriteria != null ? searchCriteria.getLocation() : null;
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    @Override
    public Referrer getReferrer() {
        return Referrer.DEALER_MAP_VIEW;
    }

    @Override
    public boolean showStockAndWebsiteLinks() {
        return false;
    }
}
