/*
 * Asks CWS to send a verification e-mail to one address and signals VERIFICATION_EMAIL_SENT as its
 * result.
 */
package ie.telsario.android.service.sss.garage.search;

import com.google.gson.JsonObject;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.util.HashMap;
import java.util.Map;

public class SendConfirmationEmailTask extends HighPriorityNetworkTask{
	private String emailAddress;
    private CwsClient cwsClient;

	public SendConfirmationEmailTask(ProxyMessenger messenger, CwsClient cwsClient, String emailAddress) {
		super(SystemEvent.VERIFICATION_EMAIL_SENT, messenger);
        this.cwsClient = cwsClient;
		this.emailAddress=emailAddress;
	}

	@Override
	protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {
		// The response body is never read; the event itself is the result, so listeners receive an
		// empty map.
		return new HashMap<EventKey, Object>();
	}

	@Override
	protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {

		// Gson's JsonObject escapes the address, giving a request body of the form
		// {"emailAddress":"<address>"}.
		JsonObject json=new JsonObject();

		json.addProperty("emailAddress", emailAddress);

		return cwsClient.sendVerificationEmail(json.toString());
	}

}
