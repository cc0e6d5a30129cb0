/*
 * Gives high-priority network tasks a fixed two-step run. doServerCall fetches a raw response,
 * parseAndPackage turns it into an EventKey bundle, and run sends that bundle. Each of the four
 * checked exceptions becomes an error bundle, and a NetworkCommunicationException picks the
 * PriorityTask overload that can also raise a network-offline event. Unchecked exceptions are not
 * caught, so nothing is sent for them.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;

import java.text.ParseException;
import java.util.Map;

public abstract class HighPriorityNetworkTask extends HighPriorityTask {
	
	public HighPriorityNetworkTask(SystemEvent event, ProxyMessenger proxyMessenger) {
		super(event, proxyMessenger);
	}

	public final void run() {
		Map<EventKey, Object> messageBundle = null;
		
		try {
			AutotraderHttpResponse response = doServerCall();
			messageBundle = parseAndPackage(response);
		} catch (CwsErrorResponseException e) {
			messageBundle = createErrorMessage(e);
		} catch (NetworkCommunicationException e) {
			messageBundle = createErrorMessage(e);
		} catch (ParseAndPackageException e) {
			messageBundle = createErrorMessage(e);
		} catch (ParseException e) {
			messageBundle = createErrorMessage(e);
		}
		
		// A null bundle from parseAndPackage means nothing is sent; the error paths always produce
		// a bundle.
		if (messageBundle != null) {
			sendMessage(messageBundle);
		}
	}
	
	protected abstract AutotraderHttpResponse doServerCall() 
			throws NetworkCommunicationException, CwsErrorResponseException, ParseException;
	
	protected abstract Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) 
			throws ParseAndPackageException, CwsErrorResponseException;
}
