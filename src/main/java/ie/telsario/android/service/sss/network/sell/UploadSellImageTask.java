/*
 * Uploads one local image file to a given URL as a multipart POST and reports the outcome under
 * SystemEvent.UPLOAD_SELL_IMAGE_COMPLETE. doServerCall sends the file through the supplied
 * AutotraderHttpClient, and parseAndPackage turns the response into either a NETWORK_RESULT or a
 * NETWORK_ERROR event parameter.
 */
package ie.telsario.android.service.sss.network.sell;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class UploadSellImageTask extends HighPriorityNetworkTask{

    private String filePath;

    private String url;

    private AutotraderHttpClient httpClient;


    public UploadSellImageTask(ProxyMessenger messenger, final String url, final String path, final AutotraderHttpClient httpClient) {

        super(SystemEvent.UPLOAD_SELL_IMAGE_COMPLETE, messenger);

        this.url = url;

        this.filePath = path;

        this.httpClient = httpClient;

    }

    @Override
    protected AutotraderHttpResponse doServerCall() {

        // With no path there is nothing to send, so null is returned, which parseAndPackage
        // reports as an error.
        if (this.filePath != null) {
            final File fileToSend = new File(this.filePath);

            try {

                return httpClient.executeMultiPartPost(this.url, fileToSend);

            } catch (IOException e) {

                return null;

            } finally {

                // Runs after both a successful call and an IOException, so the local file is
                // removed whether or not the upload worked and cannot be sent again from this
                // path.
                if (fileToSend.exists()) {
                    fileToSend.delete();
                }

            }
        }

        return null;
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {

        // Only HTTP 200 counts as success; a null response, from a missing path or an IOException,
        // and any other status such as 201 all yield NETWORK_ERROR.
        return response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK
                ? EventBus.createEventParam(EventKey.NETWORK_RESULT, "Success")
                : EventBus.createEventParam(EventKey.NETWORK_ERROR, "Failed to upload image from this device");
    }

}
