/*
 * Asks CWS to remove one notification device and reports REMOVE_NOTIFICATION_DEVICE_COMPLETE.
 * doServerCall serializes the device to JSON with Gson and sends it with the credentials supplied
 * by the caller. parseAndPackage ignores the response and returns an empty map, so the event
 * carries no data.
 */
package ie.telsario.android.service.sss.network.notifications;

import com.google.gson.Gson;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.notifications.Devices;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.util.HashMap;
import java.util.Map;

public class RemoveNotificationDeviceTask extends HighPriorityNetworkTask
{
	private CwsClient cwsClient;
	/**
	 * Taken from the caller instead of being built from preferences, so the caller decides which
	 * user the removal is made for.
	 */
	private UserCredentials credentials;
	private Devices.Device device;

	/**
	 * Constructor
	 * 
	 * @param cwsClient
	 *            Client to communicate with CWS.
	 * @param mService
	 *            The messenger which will receive the
	 *            {@link SystemEvent#REMOVE_NOTIFICATION_DEVICE_COMPLETE} event.
	 * @param credentials
	 *            The user credentials.
	 * @param device
	 *            The device that is being removed.
	 */
	public RemoveNotificationDeviceTask(final CwsClient cwsClient, final ProxyMessenger mService,
							final UserCredentials credentials, final Devices.Device device)
	{
		super(SystemEvent.REMOVE_NOTIFICATION_DEVICE_COMPLETE, mService);

		this.cwsClient = cwsClient;
		this.device = device;
		this.credentials = credentials;

	}

	protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException,
			CwsErrorResponseException
	{
		// A null or invalid device skips the request, and null is returned in place of a response.
		if(device != null && device.isValid()) {
			Gson gson = new Gson();
			String json = gson.toJson(device);
			return cwsClient.removeNotificationDevice(credentials, json);
		}
		return null;
	}

	@Override
	protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
			throws ParseAndPackageException, CwsErrorResponseException
	{
		
		// A new, non-null empty map; the response body is not read here, so listeners learn only
		// that the call finished.
		return new HashMap<EventKey,Object>();
	}
}
