package ie.telsario.android.service.sss.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;

import java.text.ParseException;
import java.util.Map;

/**
 * A network task to be executed immediately
 */
public abstract class HighPriorityNetworkTask extends HighPriorityTask {
  public HighPriorityNetworkTask(final SystemEvent systemEvent, final ProxyMessenger proxyMessenger) {
    super(systemEvent, proxyMessenger);
  }

  /**
   * Final, so subclasses supply only the server call and the parsing. Every caught failure becomes
   * an error payload and is sent under the same system event as a success.
   */
  @Override
  public final void run() {
    Map<EventKey, Object> eventPayload = null;

    try {
      AutotraderHttpResponse response = doServerCall();
      eventPayload = parseAndPackage(response);
    } catch (CwsErrorResponseException | ParseException | ParseAndPackageException e) {
      eventPayload = createErrorMessage(e);
    } catch (NetworkCommunicationException e) {
      eventPayload = createErrorMessage(e);
    }

    // A null payload from parseAndPackage means nothing is sent.
    if (eventPayload != null) {
      sendMessage(eventPayload);
    }
  }

  protected abstract AutotraderHttpResponse doServerCall() throws NetworkCommunicationException
      , CwsErrorResponseException, ParseException;

  /**
   * Parse the response into a package to be passed as a success event payload
   * @param response the response from the server
   * @return the payload as required by the relevant listener
   * @throws ParseAndPackageException for any causal errors
   */
  protected abstract Map<EventKey, Object> parseAndPackage(final AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException;
}
