/*
 * Abstracts push registration: register by sender id, unregister, report app version.
 */
package ie.telsario.android.service.sss.network.gcm;

import java.io.IOException;

public interface GCM
{
	String register(String senderId) throws IOException;

	void unregister();

	String getAppVersion();

	String getMessageType(Object extras);
}
