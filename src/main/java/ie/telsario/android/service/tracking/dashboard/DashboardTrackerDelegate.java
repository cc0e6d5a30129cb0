/*
 * Sends a dashboard logging request as an HTTP GET to the URL from its requestUrl and logs the
 * call or its failure.
 */
package ie.telsario.android.service.tracking.dashboard;

import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.tracking.TrackerDelegate;

public class DashboardTrackerDelegate implements TrackerDelegate<DashboardLoggingRequest> {

    private final AutotraderHttpClient httpClient;

    public DashboardTrackerDelegate(AutotraderHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public void track(DashboardLoggingRequest item) {
       // An exception from the GET is caught and logged rather than passed to the caller.
       // requestUrl is rebuilt for each use.
       try {
           httpClient.get(item.requestUrl());
           LogFactory.d("Dashboard logging called: " + item.requestUrl());
       } catch (Exception e) {
           LogFactory.e("Dashboard logging failed. Url:"+item.requestUrl()+" Failing silently.", e);
       }
    }
}
