/*
 * Reads the whole stream as UTF-8 text, binds it with Gson to GsonRemoteConfiguration and wraps
 * the result in a ConfigurationData. One Gson instance is built per parser and reused on every
 * parse call. A malformed document surfaces as JsonSyntaxException and a failed stream read as
 * IOException.
 */
package ie.telsario.android.service.merlin.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.service.merlin.network.configuration.ConfigurationData;
import ie.telsario.android.service.merlin.parser.json.gson.GsonRemoteConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

public class ConfigurationJsonParser {

    private final Gson gson;

    public ConfigurationJsonParser() {
        gson = new Gson();
    }

    public ConfigurationData parse(InputStream inputStream, ApplicationObjectFactory applicationObjectFactory) throws IOException, JsonSyntaxException {
        String jsonDocument = IOUtils.toString(inputStream, "UTF-8");
        // The anonymous TypeToken subclass captures the target type for Gson; the same call works
        // for a plain class like this one.
        Type gsonRemoteConfigurationType = new TypeToken<GsonRemoteConfiguration>() {
        }.getType();
        GsonRemoteConfiguration gsonRemoteConfiguration = gson.fromJson(jsonDocument, gsonRemoteConfigurationType);
        return new ConfigurationData(gsonRemoteConfiguration);
    }
}
