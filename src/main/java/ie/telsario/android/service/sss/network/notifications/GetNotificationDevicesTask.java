/*
 * Fetches the user's registered notification devices from CWS and hands them to listeners under
 * SystemEvent.DEVICES_RETRIEVED. doServerCall makes the request with credentials built from app
 * preferences. parseAndPackage reads that response body as UTF-8 text, parses it as JSON, maps it
 * with Gson to Devices and stores it under EventKey.DEVICES as the event payload.
 */
package ie.telsario.android.service.sss.network.notifications;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.notifications.Devices;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class GetNotificationDevicesTask extends HighPriorityNetworkTask
{
	private CwsClient cwsClient;
	private UserCredentials userCredentials;

	public GetNotificationDevicesTask(final CwsClient cwsClient, final ProxyMessenger mService, final AppPreferences preferences)
	{
		super(SystemEvent.DEVICES_RETRIEVED, mService);

		this.cwsClient = cwsClient;
		this.userCredentials = new UserCredentials(preferences);
	}

	protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException,
			CwsErrorResponseException
	{
		return cwsClient.getNotificationDevices(userCredentials);
	}

	@SuppressWarnings("resource")
	@Override
	protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
			throws ParseAndPackageException, CwsErrorResponseException
	{
		final Map<EventKey, Object> msgData = new HashMap<EventKey, Object>();
		InputStream in = null;

		try
		{
			in = response.getInputStream();

			// The whole body is read into one string before parsing, so the stream can be closed
			// in the finally block no matter how parsing ends.
			String rawJsonString = IOUtils.toString(in, "UTF-8");

			// The cast requires the body to be a JSON object; an array or primitive throws
			// ClassCastException, and malformed text throws from the parser. Neither is caught
			// here.
			JsonObject object = (JsonObject) new JsonParser().parse(rawJsonString);

			Gson gson = new Gson();
			Devices devices = gson.fromJson(object, Devices.class);
			msgData.put(EventKey.DEVICES, devices);
		}
		catch (IOException e)
		{
			// Only read failures become ParseAndPackageException, and the original exception is
			// not attached.
			throw new ParseAndPackageException();
		}
		finally
		{
			// The stream is closed on success and on failure alike; a close error is ignored
			// because the result is already decided by then.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e2)
				{
					// Do nothing.
				}
			}
		}

		return msgData;
	}
}
