/*
 * Sends an ODS track by serializing the builder to JSON and posting it through the CwsClient.
 */
package ie.telsario.android.service.tracking.ods;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.tracking.TrackerDelegate;

public class ODSTrackerDelegate implements TrackerDelegate<ODSTrackBuilder> {
    private final CwsClient cwsClient;

    public ODSTrackerDelegate(CwsClient cwsClient) {
        this.cwsClient = cwsClient;
    }

    @Override
    public void track(ODSTrackBuilder eventTrackData) {
        // Error responses and network failures are logged and swallowed, so the caller never
        // learns that a post failed, and this method does not retry. Other runtime exceptions
        // still propagate.
        try {
            cwsClient.postODSCall(eventTrackData.createPostData());
        } catch (CwsErrorResponseException e) {
            LogFactory.e("Error talking to ODS:" + e.getMessage(), e);
        } catch (NetworkCommunicationException e) {
            LogFactory.e("Error communicating with ODS:" + e.getMessage(), e);
        }
    }
}
