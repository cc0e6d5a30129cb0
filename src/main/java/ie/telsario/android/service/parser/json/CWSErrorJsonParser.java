/*
 * Decides whether a CWS JSON response body is an error, and logs the code and message found under
 * error.errorMessages.errorMessage when present.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.logging.LogFactory;

public class CWSErrorJsonParser {
	/**
	 * Returns false only for a blank body or a JSON object with no 'error' key. A body that fails
	 * to parse, parses to a non-object, or carries an 'error' key gives true.
	 */
	public boolean hasErrors(String json) {
		boolean errorExists = false;
		if (!json.trim().equals("")) {
			try {
				JsonParser parser = new JsonParser();
				JsonElement parsedResponseOrError = parser.parse(json);

				if (parsedResponseOrError instanceof JsonObject) {
					JsonObject jsonObject = (JsonObject) parsedResponseOrError;
					if (!jsonObject.has("error")) {
						return false;
					}
					JsonObject errorObject = jsonObject.getAsJsonObject("error");
					// These defaults are what gets logged when the nested code or message keys are
					// absent.
					int code = 0;
					String message = "";
					if (errorObject.has("errorMessages")) {
						JsonObject errorMessages = errorObject.getAsJsonObject("errorMessages");
						if (errorMessages.has("errorMessage")) {
							JsonObject errorMessage = errorMessages.getAsJsonObject("errorMessage");
							if (errorMessage.has("@errorCode")) {
								code = errorMessage.get("@errorCode").getAsInt();
							}
							if (errorMessage.has("message")) {
								message = errorMessage.get("message").getAsString();
							}
						}
					}
					LogFactory.e(" Error code in json response: " + code + " Message: " + message);
				}
			} catch (JsonSyntaxException e) {

				// A syntax failure is logged and then falls through to count as an error.
				LogFactory.e(e.getMessage(), e);
			}
			// Anything other than a json object without an error element counts as an error.
			errorExists = true;
		}
		return errorExists;
	}
}
