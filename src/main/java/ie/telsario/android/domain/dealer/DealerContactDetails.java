/*
 * Holds one dealer and its phone number as contact details for a dealer page, reporting page type
 * TFD and no advert ids. Both fields are filled through setters after construction, so either may
 * be null until then.
 */
package ie.telsario.android.domain.dealer;

import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;

public class DealerContactDetails implements ContactDetails {


    private Dealer dealer;
    private String advertiserPhone;

    @Override
    public String getAdvertiserPhone() {
        return advertiserPhone;
    }

    @Override
    public String getAdvertiserPhoneClean() {
        if (advertiserPhone != null) {
            // Keeps only digits and plus signs, so "+1 (555) 010-99" becomes "+155501099".
            return advertiserPhone.replaceAll("[^+0-9]", "");
        } else {
            return null;
        }
    }

    @Override
    public Dealer getDealer() {
        return dealer;
    }

    @Override
    public PageType getPageType() {
        return PageType.TFD;
    }

    @Override
    public String getAdvertId() {
        // Both advert ids are always null for this type, so callers must handle null.
        return null;
    }

    @Override
    public String getAdvertNumericId() {
        return null;
    }

    public void setAdvertiserPhone(String advertiserPhone) {
        this.advertiserPhone = advertiserPhone;
    }

    public void setDealer(Dealer dealer) {
        this.dealer = dealer;
    }
}
