/*
 * Holds the fields of one dashboard logging call and builds a GET URL from them. setEndpoint
 * chooses between the search and view log pages and resets listID, and for search also sourceID. A
 * sourceID set before setEndpoint(true) is therefore lost. requestUrl adds each non-empty field as
 * a query parameter after the chosen endpoint.
 */
package ie.telsario.android.service.tracking.dashboard;

import java.util.ArrayList;

class DashboardLoggingRequest {

    private String endpoint;
    private String siteID = "3894";
    private String sourceID;
    private String listID;
    private ArrayList<String> carID;

    /**
     * Starts on the view endpoint with no listID, so endpoint is set before requestUrl can be
     * called.
     */
    DashboardLoggingRequest() {
        setEndpoint(false);
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    void setCarID(ArrayList<String> carID) {
        this.carID = carID;
    }

    String requestUrl() {
        String url = "";

        //Site ID
        if(siteID != null && !siteID.isEmpty()) {
            url += "siteID=" + siteID;
        }

        //Source ID
        if(sourceID != null && !sourceID.isEmpty()) {
            if(!url.isEmpty()) { url += "&"; }
            url += "sourceID=" + sourceID;
        }

        //List ID
        if(listID != null && !listID.isEmpty()) {
            if(!url.isEmpty()) { url += "&"; }
            url += "listID=" + listID;
        }

        //Car IDs, joined with "-"
        if(carID != null && carID.size() > 0) {
            // The car key is written once, before the first id, and later ids are joined with "-".
            // The key name depends on listID: listID "1" with ids [a, b] gives
            // "listID=1&carids=a-b", while a view with ids [7] gives "carID=7".
            boolean carKeyWritten = false;
            for(String c : carID) {
                if(!carKeyWritten) {
                    carKeyWritten = true;
                    if(!url.isEmpty()) { url += "&"; }
                    url += ((listID != null) ? "carids=" : "carID=");
                } else { url += "-"; }
                url += c;
            }
        }

        // endpoint is never null here, since the constructor always assigns it through
        // setEndpoint.
        return "https://www.telsario.ie/cfc/2016/" + endpoint + "?" + url;
    }

    void setEndpoint(boolean isSearchLog) {
        //logsearch.cfm uses listID=1 and no sourceID; logview.cfm has no listID
        endpoint = (isSearchLog) ? "logsearch.cfm" : "logview.cfm";
        listID = (isSearchLog) ? "1" : null;
        // Only the search case clears sourceID; the view case leaves any earlier sourceID in
        // place.
        if(isSearchLog) { sourceID = null; }
    }

}
