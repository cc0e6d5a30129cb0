/*
 * Pulls the optional top-level 'message' string out of a forgotten-password response, given either
 * as a stream read as UTF-8 or as a string.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ForgottenPasswordResponseParser {


    public String parse(InputStream responseStream) throws IOException {
        String responseBody = IOUtils.toString(responseStream, "UTF-8");
        return parse(responseBody);
    }

    /**
     * Returns null for a blank body, malformed JSON or a body without 'message'. Only
     * JsonSyntaxException is caught, so other failures, such as a non-object top-level value
     * failing the cast, propagate.
     */
    public String parse(String jsonResponse) {
        String messageFromGCS = null;
        if (StringUtils.isNotBlank(jsonResponse)){

            try {
                JsonParser parser = new JsonParser();
                JsonObject parsedResponse = (JsonObject) parser.parse(jsonResponse);
                if (parsedResponse.has("message")) {
                    messageFromGCS = parsedResponse.get("message").getAsString();
                }
            } catch (JsonSyntaxException exception) {
                //no error but will return null
            }

        }

        return messageFromGCS;
    }
}
