package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.vpc.ApprovedCheck;
import ie.telsario.android.service.parser.json.gson.GsonVpcApprovedCheck;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Parses the VPC approved check document and extracts the ApprovedCheck. The VPC approved check doc
 * must follow the CWS JSON schema and JSON format
 */
public class VpcApprovedCheckParser {
    private static final String APPROVED_CHECK_JSON_OBJECT_NAME = "report";

    /**
     * Extracts the ApprovedCheck object from the doc.
     *
     * @param doc Docs to extract. Cannot be null
     * @return The ApprovedCheck extracted, or null if the doc has no report. If error has been found
     * in the doc, it will be exposed in the <code>CwsErrorResponseException</code>.
     * @throws java.io.IOException
     */
    public ApprovedCheck parse(InputStream doc) throws IOException, JsonSyntaxException, CwsErrorResponseException {

        // Reads the whole stream as UTF-8; the stream is not closed here.
        String data = IOUtils.toString(doc, "UTF-8");

        JsonParser parser = new JsonParser();

        JsonObject json = (JsonObject) parser.parse(data);

        // Any top-level error key throws, even when a report is also present.
        if (json.has("error"))
            throw new CwsErrorResponseException();

        // Stays null when the document has no report, and that null is returned.
        ApprovedCheck approvedCheck = null;
        if (json.has(APPROVED_CHECK_JSON_OBJECT_NAME)) {
            JsonElement jsonReport = json.get(APPROVED_CHECK_JSON_OBJECT_NAME);
            Gson gson = new Gson();
            GsonVpcApprovedCheck gsonVpcApprovedCheck = gson.fromJson(jsonReport, GsonVpcApprovedCheck.class);
            approvedCheck = new ApprovedCheck();
            approvedCheck.setVrm(gsonVpcApprovedCheck.getVrm());
            approvedCheck.setEmailTemplateLink(gsonVpcApprovedCheck.getEmailLink());
            approvedCheck.setStatus(gsonVpcApprovedCheck.getStatus());

            // Items are handed over as Gson produced them, without conversion.
            approvedCheck.addItems(gsonVpcApprovedCheck.getItems());

        }

        return approvedCheck;
    }
}
