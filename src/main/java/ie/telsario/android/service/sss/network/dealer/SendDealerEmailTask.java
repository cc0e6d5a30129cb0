/*
 * Sends an e-mail request to a dealer. doServerCall serialises the EmailRequest to JSON with Gson
 * and passes it to the CWS client. parseAndPackage ignores the reply body, closing its stream and
 * returning an empty parameter map for the EMAIL_SELLER_COMPLETE event.
 */
package ie.telsario.android.service.sss.network.dealer;

import com.google.gson.Gson;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SendDealerEmailTask extends HighPriorityNetworkTask {

  private final CwsClient cwsClient;
  private final EmailRequest emailRequest;

  public SendDealerEmailTask(ProxyMessenger proxyMessenger, CwsClient cwsClient, EmailRequest emailRequest) {
    super(SystemEvent.EMAIL_SELLER_COMPLETE, proxyMessenger);
    this.cwsClient = cwsClient;
    this.emailRequest = emailRequest;
  }

  @Override
  protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
    // The request object is turned into a JSON string with Gson's default field mapping before
    // sending.
    Gson gson = new Gson();
    String emailRequestJson = gson.toJson(emailRequest);
    return cwsClient.sendDealerEmail(emailRequestJson);
  }

  @Override
  protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse incoming) throws ParseAndPackageException, CwsErrorResponseException {
    // Both a null response and a response without a stream are tolerated; the body is closed
    // unread and a close failure is ignored.
    if (incoming != null && incoming.getInputStream() != null) {
      try {
        incoming.getInputStream().close();
      } catch (IOException e) {
        /* no-op */
      }
    }
    return new HashMap<>();
  }

}
