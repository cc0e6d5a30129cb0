/*
 * Keeps a paged list of dealer contacts with one selected dealer, and answers the ContactDetails
 * calls by forwarding them to whichever dealer is selected. The list grows through update, which
 * appends the next page and replaces the paginator. Selection is an index plus a chosen flag:
 * setSelectedDealerById and setSelectedDealer set both, clearSelectedDealer resets them, and
 * getSelectedDealer falls back to the first dealer with a valid location when nothing was chosen.
 * Entries are stored as Serializable and cast to DealerContactDetails on every read.
 */
package ie.telsario.android.domain.dealer;

import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.results.Paginator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class DealerContactDetailsList implements ContactDetails {

    private static final long serialVersionUID = -24520000396176821L;
    /**
     * Starts non-null, so hasMore consults it; setting it to null makes hasMore compare the loaded
     * count with the total instead.
     */
    private Paginator paginator = new Paginator();
    private List<Serializable> dealers;
    /**
     * Total reported for the search; hasMore reads it only when no paginator is set.
     */
    private int totalNumberOfMatchingResults;
    /**
     * Index into dealers; a value of 0 is ambiguous and is read together with
     * selectedDealerChosen.
     */
    private int selectedDealer;
    /**
     * Tells an explicit choice of index 0 apart from no choice at all.
     */
    private boolean selectedDealerChosen;
    private boolean shouldFocusOnSelectedDealer;

    public DealerContactDetailsList() {
        dealers = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, so later changes made through either reference show in both.
     */
    public DealerContactDetailsList(List<Serializable> dealers) {
        this.dealers = dealers;
    }

    public Paginator getPaginator() {
        return paginator;
    }

    public void setPaginator(Paginator paginator) {
        this.paginator = paginator;
    }

    /**
     * Appends the other list's dealers after the current ones and adopts its paginator, so hasMore
     * reflects the newest page; the selection is left as it was.
     */
    public void update(DealerContactDetailsList dealerContactDetailsList) {
        dealers.addAll(dealerContactDetailsList.getDealers());
        this.paginator = dealerContactDetailsList.getPaginator();
    }

    public void addDealerContactDetails(DealerContactDetails dealerContactDetails) {
        dealers.add(dealerContactDetails);
    }

    public List<Serializable> getDealers() {
        // Returns a copy, so callers cannot add to or reorder the held list through it.
        return new ArrayList<>(dealers);
    }

    /**
     * Stops at the first dealer whose address is displayable; an empty list gives false.
     */
    public boolean hasAddressDisplayableDealer() {
        boolean hasAddressDisplayableDealer = false;

        for (int i = 0; i < dealers.size(); i++) {
            DealerContactDetails dealerContactDetails = (DealerContactDetails) dealers.get(i);
            Dealer dealer = dealerContactDetails.getDealer();
            if (dealer.isAddressDisplayable()) {
                hasAddressDisplayableDealer = true;
                break;
            }
        }

        return hasAddressDisplayableDealer;
    }

    public DealerContactDetails getSelectedDealer() {
        // A null list or an index at or past the end, for example 3 with two dealers, goes
        // straight to an empty DealerContactDetails.
        if (dealers != null && (selectedDealer < dealers.size())) {
            // Index 0 without an explicit choice means no selection; in that case the first
            // dealer with a valid location is chosen and remembered instead.
            if (selectedDealer != 0 || selectedDealerChosen) {
                return (DealerContactDetails) dealers.get(selectedDealer);
            } else {
                // No explicit selection: pick the first dealer with a valid location
                for (int i = 0; i < dealers.size(); i++) {
                    DealerContactDetails dealerContactDetails = (DealerContactDetails) dealers.get(i);
                    Dealer dealer = dealerContactDetails.getDealer();
                    if (dealer.hasValidLocation()) {
                        // Caches the found index but leaves selectedDealerChosen false. If index 2
                        // is found, the next call returns dealer 2 directly; if index 0 is found,
                        // the next call scans again.
                        selectedDealer = i;
                        return dealerContactDetails;
                    }
                }
            }
        }

        // Reached for an out-of-range index or when no dealer has a valid location; the empty
        // object has a null dealer and phone, so the forwarded getters return null.
        return new DealerContactDetails();
    }

    /**
     * Selects the first dealer whose id equals dealerId and marks the choice as explicit; an
     * unknown id leaves the previous selection in place.
     */
    public void setSelectedDealerById(String dealerId) {
        for (int i = 0; i < dealers.size(); i++) {
            DealerContactDetails dealerContactDetails = (DealerContactDetails) dealers.get(i);
            Dealer dealer = dealerContactDetails.getDealer();
            if (dealer.getId().equals(dealerId)) {
                selectedDealer = i;
                selectedDealerChosen = true;
                break;
            }
        }
    }

    /**
     * Returns to no explicit selection, so the next getSelectedDealer picks the first dealer with
     * a valid location again; focus on the selected dealer is turned off too.
     */
    public void clearSelectedDealer() {
        this.selectedDealer = 0;
        this.selectedDealerChosen = false;
        this.setShouldFocusOnSelectedDealer(false);
    }

    /**
     * Selects the first dealer that equalsDealer matches on name and coordinates; when none
     * matches, the selection stays as it was.
     */
    public void setSelectedDealer(String name, Double latitude, Double longitude) {

        for (int i = 0; i < dealers.size(); i++) {
            DealerContactDetails dealerContactDetails = (DealerContactDetails) dealers.get(i);
            Dealer dealer = dealerContactDetails.getDealer();
            if (equalsDealer(dealer, name, latitude, longitude)) {
                selectedDealer = i;
                selectedDealerChosen = true;
                break;
            }
        }
    }

    /**
     * Matches when the names are equal and both coordinates agree after truncation to four decimal
     * places. For example 53.34987 and 53.34981 both become 53.3498 and match, but 53.3499 does
     * not. A null coordinate matches only a null on the same side.
     */
    public boolean equalsDealer(Dealer dealer, String name, Double latitude, Double longitude) {
        boolean equalsDealer = false;

        if (dealer.getName().equals(name)) {

            // Reassigns the parameters to their truncated values; the caller's Double objects are
            // untouched.
            latitude = getFourDecimalPlacesDouble(latitude);
            longitude = getFourDecimalPlacesDouble(longitude);


            Double dealerLat = getFourDecimalPlacesDouble(dealer.getLatitude());
            Double dealerLng = getFourDecimalPlacesDouble(dealer.getLongitude());


            if (ObjectUtils.equals(dealerLat, latitude) && ObjectUtils.equals(dealerLng, longitude)) {
                equalsDealer = true;
            }
        }

        return equalsDealer;
    }

    /**
     * Truncates toward zero with RoundingMode.DOWN instead of rounding, so -6.26019 becomes
     * -6.2601; null stays null.
     */
    private Double getFourDecimalPlacesDouble(Double val) {
        Double result = null;

        if (val != null) {
            BigDecimal bigDecimal = BigDecimal.valueOf(val);
            bigDecimal = bigDecimal.setScale(4, RoundingMode.DOWN);
            result = bigDecimal.doubleValue();
        }

        return result;
    }

    /**
     * Each ContactDetails getter below forwards to getSelectedDealer, so any call may run the
     * fallback scan and update the cached index.
     */
    @Override
    public String getAdvertiserPhone() {
        return getSelectedDealer().getAdvertiserPhone();
    }

    @Override
    public String getAdvertiserPhoneClean() {
        return getSelectedDealer().getAdvertiserPhoneClean();
    }

    @Override
    public Dealer getDealer() {
        return getSelectedDealer().getDealer();
    }

    @Override
    public PageType getPageType() {
        // The list reports NEAR_ME, while a single DealerContactDetails reports TFD.
        return PageType.NEAR_ME;
    }

    @Override
    public String getAdvertId() {
        return getSelectedDealer().getAdvertId();
    }

    @Override
    public String getAdvertNumericId() {
        return getSelectedDealer().getAdvertNumericId();
    }

    public boolean isEmpty() {
        return dealers.isEmpty();
    }

    public int getDealerCount() {
        return (dealers != null) ? dealers.size() : 0;
    }

    public DealerContactDetails getDealerByIndex(int index) {
        // Returns null for a negative or out-of-range index instead of throwing; for example,
        // index 2 with two dealers gives null.
        return (dealers != null && index < dealers.size() && index >= 0) ? (DealerContactDetails) dealers.get(index) : null;
    }

    public void setTotalNumberOfMatchingResults(int totalNumberOfMatchingResults) {
        this.totalNumberOfMatchingResults = totalNumberOfMatchingResults;
    }

    public int getTotalNumberOfMatchingResults() {
        return totalNumberOfMatchingResults;
    }

    /**
     * The paginator wins when present; only without one are the loaded entries compared with the
     * total, so 20 loaded of 45 means there are more.
     */
    public boolean hasMore() {
        if (paginator != null) {
            return paginator.hasNext();
        }

        return dealers.size() < totalNumberOfMatchingResults;
    }

    public boolean shouldFocusOnSelectedDealer() {
        return shouldFocusOnSelectedDealer;
    }

    public void setShouldFocusOnSelectedDealer(boolean shouldFocusOnSelectedDealer) {
        this.shouldFocusOnSelectedDealer = shouldFocusOnSelectedDealer;
    }

    /**
     * Raw index, which is 0 both when the first dealer was chosen and when nothing was; it does
     * not run the fallback scan.
     */
    public int getSelectedDealerIndex() {
        return selectedDealer;
    }
}
