package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.vpc.BasicCheck;
import ie.telsario.android.service.parser.json.gson.GsonVpcBasicCheck;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Parses the VPC basic check document and extracts the BasicCheck. The VPC Basic check doc must
 * follow the CWS JSON schema and JSON format.
 */
public class VpcBasicCheckParser {
    private static final String BASIC_CHECK_JSON_OBJECT_NAME = "basicVehicleDataResponse";

    /**
     * Extracts the BasicCheck object from the doc.
     *
     * @param doc Docs to extract. Cannot be null
     * @param vrm Vehicle registration mark set on the returned check
     * @return The basic check extracted. Holds only the vrm if the doc has no basic vehicle data
     * @throws java.io.IOException
     */
    public BasicCheck parse(InputStream doc, String vrm) throws IOException, JsonSyntaxException,
            CwsErrorResponseException {

        // Reads the whole stream as UTF-8; the stream is not closed here.
        String data = IOUtils.toString(doc, "UTF-8");

        JsonParser parser = new JsonParser();

        JsonObject json = (JsonObject) parser.parse(data);

        // Any top-level error key throws before any vehicle data is read.
        if (json.has("error"))
            throw new CwsErrorResponseException();

        // The vrm comes from the caller, not the document. It is set first so the result carries
        // it even when the document has no basic vehicle data.
        BasicCheck basicCheck = new BasicCheck();
        basicCheck.setVrm(vrm);
        if (json.has(BASIC_CHECK_JSON_OBJECT_NAME)) {
            JsonElement jsonReportCheck[] = new JsonElement[1];
            jsonReportCheck[0] = json.get(BASIC_CHECK_JSON_OBJECT_NAME);
            Gson gson = new Gson();
            GsonVpcBasicCheck gsonReported = gson.fromJson(jsonReportCheck[0],
                    GsonVpcBasicCheck.class);
            basicCheck.setColour(gsonReported.getColour());
            basicCheck.setEngineSizeCC(gsonReported.getEngineSize());
            basicCheck.setMake(gsonReported.getMake());
            basicCheck.setModel(gsonReported.getModel());
            basicCheck.setUserDetailsRequired(gsonReported.isUserDetailsRequired());

            // The paid check list and its checks are both optional. When present, each entry is
            // added in document order.
            GsonVpcBasicCheck.PaidCheckList checkList = gsonReported.getPaidCheckList();
            if(checkList != null) {
                List<String> checks = checkList.getChecks();
                if (checks != null) {
                    for (String str : checks) {
                        basicCheck.addToCheckList(str);
                    }
                }
            }
        }

        return basicCheck;
    }
}
