/*
 * Posts a report that an advert is bad. The report URL is built from the advert id and reason and
 * sent through CwsClient. The task is given no event and no messenger, and run() only logs a
 * failed post, so nothing is reported back to the caller.
 */
package ie.telsario.android.service.sss.network.search;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;
import ie.telsario.android.util.UrlBuilder;

public class ReportBadAdTask extends HighPriorityTask {
    private String advertId;
    private String reportReason;
    private CwsClient cwsClient;

    public ReportBadAdTask(String advertId, String reportReason, CwsClient cwsClient) {
        super(null, null);
        this.advertId = advertId;
        this.reportReason = reportReason;
        this.cwsClient = cwsClient;
    }

    @Override
    public void run() {
        String url = UrlBuilder.getReportBadAdUrl(advertId, reportReason);
        try {
            cwsClient.postReportBadAd(url);
        } catch (CwsErrorResponseException e) {
            LogFactory.e("Failed to report ad", e);
        } catch (NetworkCommunicationException e) {
            LogFactory.e("Failed to report ad", e);
        }
    }
}
