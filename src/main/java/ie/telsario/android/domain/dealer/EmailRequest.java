/*
 * Builds a form-encoded lead submission for an enquiry. A constructor fills the fixed routing
 * fields for one of three cases (trade advert, private advert or dealer); setters then add the
 * sender's details, and getPostDataString joins every non-null field into key=value pairs. Title,
 * forename and surname are merged into per_forename whenever one of them is set. getEndpointURL
 * adds the path chosen for the case to a fixed base address.
 */
package ie.telsario.android.domain.dealer;

import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;

import java.io.Serializable;
import java.net.URLEncoder;

public class EmailRequest implements Serializable {

    private static final long serialVersionUID = 4854543611435168325L;
    /**
     * Name parts are kept separately; only the combined per_forename is posted.
     */
    private String title;
    private String forename;
    private String surname;
    /**
     * Derived by buildPer_forename from title, forename and surname; it has no setter of its own.
     */
    private String per_forename;
    private String per_workphone;
    private String per_email;
    private String lead_comment;
    /**
     * Holds the path only; getEndpointURL adds the base address.
     */
    private String endpointURL;
    private String fuseaction;
    private String originatorID;
    private String leadstatusID;
    private String leadtypeID;
    private String passedcat;
    private String businessID;
    private String redirect;
    private String DPMDID;
    private String url;
    private String carID;
    private String dealerid;
    private String MakeID;
    private String MID;
    private String make;
    private String model;
    private String CategoryID;
    /**
     * Kept as text and left out of the post data; only a case-insensitive "true" counts as consent
     * in getGDPRStatus.
     */
    private String gdprConsent;

    /**
     * Leaves every routing field null, so the post data holds only the sender fields that are set.
     */
    public EmailRequest() {
    }

    /**
     * The advert URL and numeric id are posted in both cases. The trade flag then picks dealer
     * routing, using the advert's business, dealer, make and model, or private routing with
     * category "2".
     */
    public EmailRequest(FullPageAd fullPageAd) {

        this.url = fullPageAd.getAdvertUrl();
        this.carID = fullPageAd.getAdvertNumericId();

        /*trade advert message*/
        if (fullPageAd.isTrade()) {
            this.endpointURL = "/emailLeadManagerDealer";
            this.fuseaction = "SOformaction";
            this.originatorID = "3894";
            this.leadstatusID = "1";
            this.leadtypeID = "10";
            this.passedcat = "usedcarquery";
            this.businessID = fullPageAd.getAdvertiserBusinessId();
            // The dealer id fills both DPMDID and dealerid.
            this.DPMDID = fullPageAd.getDealerId();
            this.dealerid = fullPageAd.getDealerId();
            // The make and model ids are fixed at "0", while the text make and model come from the
            // advert.
            this.MakeID = "0";
            this.MID = "0";
            this.make = fullPageAd.getMake();
            this.model = fullPageAd.getModel();

        } else {
            /*private seller advert message*/
            this.endpointURL = "/emailLeadManagerAdvert";
            this.fuseaction = "OLAEmail";
            this.CategoryID = "2";
        }
    }

    /**
     * Dealer enquiries use the dealer endpoint with their own lead type and category, take the
     * business id from the dealer's group id and set redirect to "0"; no advert, make or dealerid
     * fields are set.
     */
    public EmailRequest(Dealer dealer) {

        this.endpointURL = "/emailLeadManagerDealer";
        this.fuseaction = "SOformaction";
        this.originatorID = "3894";
        this.leadstatusID = "1";
        this.leadtypeID = "1";
        this.passedcat = "dealerquery";
        this.businessID = dealer.getGroupId();
        this.redirect = "0";
        this.DPMDID = dealer.getId();
    }

    /**
     * Appends the fields in a fixed order, each as name=encoded value&, skipping nulls, then
     * removes the trailing ampersand. For example, with only lead_comment "hi there" and
     * fuseaction "OLAEmail" set, the result is "lead_comment=hi+there&fuseaction=OLAEmail".
     */
    public String getPostDataString() {
        StringBuilder postData = new StringBuilder();

        postData.append(formatData("per_forename", per_forename));
        postData.append(formatData("per_workphone", per_workphone));
        postData.append(formatData("per_email", per_email));
        postData.append(formatData("lead_comment", lead_comment));
        postData.append(formatData("fuseaction", fuseaction));
        postData.append(formatData("originatorID", originatorID));
        postData.append(formatData("leadstatusID", leadstatusID));
        postData.append(formatData("leadtypeID", leadtypeID));
        postData.append(formatData("passedcat", passedcat));
        postData.append(formatData("businessID", businessID));
        postData.append(formatData("DPMDID", DPMDID));
        postData.append(formatData("dealerid", dealerid));
        postData.append(formatData("MakeID", MakeID));
        postData.append(formatData("MID", MID));
        postData.append(formatData("make", make));
        postData.append(formatData("model", model));
        postData.append(formatData("CategoryID", CategoryID));
        postData.append(formatData("redirect", redirect));
        postData.append(formatData("url", url));
        postData.append(formatData("carID", carID));

        return trimAmpersand(postData.toString());
    }

    /**
     * A null or empty field name or a null value produces nothing, so unset fields are left out,
     * while an empty value still yields "name=&". The single-argument URLEncoder.encode uses the
     * platform's default charset.
     */
    private String formatData(String field, String value) {
        String result = "";
        if (field != null && value != null && !field.isEmpty()) {
            result = field + "=" + URLEncoder.encode(value) + "&";
        }

        return result;
    }

    /**
     * Drops just one trailing '&'; an empty string, as when every field is null, comes back
     * unchanged.
     */
    private String trimAmpersand(String param) {
        if (param != null && param.length() >= 1 && (param.charAt(param.length() - 1) == '&')) {
            return param.substring(0, param.length() - 1);
        } else {
            return param;
        }
    }

    /**
     * Joins the non-empty parts with single spaces: title "Dr", an empty forename and surname
     * "Doe" give "Dr Doe". An empty title adds nothing, because the length stays 0 and no space
     * follows it.
     */
    private void buildPer_forename() {
        StringBuilder per_forename = new StringBuilder();

        if (title != null) {
            per_forename.append(title);
        }
        if (forename != null && !forename.isEmpty()) {
            if (per_forename.length() > 0) {
                per_forename.append(" ");
            }
            per_forename.append(forename);
        }
        if (surname != null && !surname.isEmpty()) {
            if (per_forename.length() > 0) {
                per_forename.append(" ");
            }
            per_forename.append(surname);
        }

        // Always assigned, so once any name setter has run, per_forename is posted, even as
        // "per_forename=" when every part is empty.
        this.per_forename = per_forename.toString();
    }

    public void setPer_workphone(String per_workphone) {
        this.per_workphone = per_workphone;
    }

    public void setPer_email(String per_email) {
        this.per_email = per_email;
    }

    public void setLead_comment(String lead_comment) {
        this.lead_comment = lead_comment;
    }

    /**
     * Returns the fixed base address followed by the path chosen in the constructor.
     */
    public String getEndpointURL() {
        return "https://api.dealer-leads.example/lead-manager" + endpointURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Each name setter rebuilds the combined name, so the three setters can be called in any
        // order.
        buildPer_forename();
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
        buildPer_forename();
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
        buildPer_forename();
    }

    public String getEmailAddress() {
        return per_email;
    }

    public String getTelephone() {
        return per_workphone;
    }

    /**
     * Dealer ID
     *
     * @return the dealer ID
     */
    public String getDid() {
        return dealerid;
    }

    /**
     * Returns the numeric advert id, which is set only by the advert constructor.
     */
    public String getAdvertID() {
        return carID;
    }

    /**
     * Any value other than a case-insensitive "true", null included, reports false.
     */
    public Boolean getGDPRStatus() {
        return (gdprConsent != null && gdprConsent.equalsIgnoreCase("true")) ? true : false;
    }

    public void setGDPRStatus(Boolean gdprStatus) {
        // Unboxes its argument, so a null Boolean throws NullPointerException.
        this.gdprConsent = gdprStatus ? "true" : "false";
    }

    public String getGDPRConsent() {
        return gdprConsent;
    }

    /**
     * Stores the raw text unchecked; getGDPRStatus decides how it is read.
     */
    public void setGdprConsent(String gdprConsent) {
        this.gdprConsent = gdprConsent;
    }
}
