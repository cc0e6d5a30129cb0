/*
 * Fetches the remote configuration through MerlinClient and parses the response stream into
 * ConfigurationData with ConfigurationJsonParser. The result is returned under
 * CONFIGURATION_DATA_RECEIVED for the REMOTE_CONFIGURATION_UPDATED event. When parsing yields
 * null, the task re-runs itself once and returns an empty map for the failed pass.
 */
package ie.telsario.android.service.merlin.network.configuration;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.ConfigurationJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GetConfigurationTask extends HighPriorityNetworkTask {

    private final ApplicationObjectFactory factory;
    private MerlinClient merlinClient;

    /**
     * Cleared on the first retry, so each instance re-runs at most once.
     */
    private boolean retry = true;

    public GetConfigurationTask(ProxyMessenger messenger, MerlinClient merlinClient,
                                ApplicationObjectFactory factory) {
        super(SystemEvent.REMOTE_CONFIGURATION_UPDATED, messenger);
        this.merlinClient = merlinClient;
        this.factory = factory;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException,
            CwsErrorResponseException {
        return merlinClient.getRemoteConfiguration();
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
            throws ParseAndPackageException, CwsErrorResponseException {

        ConfigurationJsonParser parser = new ConfigurationJsonParser();
        ConfigurationData data = null;
        InputStream is = null;
        // IO and JSON syntax errors both become ParseAndPackageException. The stream is closed in
        // every case, and failures while closing are ignored.
        try {
            is = response.getInputStream();
            data = parser.parse(is, factory);
        } catch (IOException e) {
            throw new ParseAndPackageException();
        } catch (JsonSyntaxException e) {
            throw new ParseAndPackageException();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        Map<EventKey, Object> data_map;
        // Do 1x retry if remote config was broken
        if (data == null && retry) {
            retry = false;
            run();
            data_map = new HashMap<>();
        } else {
            data_map = new HashMap<>();
            data_map.put(EventKey.CONFIGURATION_DATA_RECEIVED, data);
        }

        return data_map;
    }
}
