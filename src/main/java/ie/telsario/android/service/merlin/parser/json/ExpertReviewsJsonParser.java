/*
 * Parses an expert reviews response whose JSON gives a list of column names plus rows of string
 * values. Each row becomes an ExpertReview, collected in a wrapper keyed by the request's make and
 * model. parse trims any text around the outermost braces and lets Gson bind the rest. It then
 * calls buildReviewFromData once per row with the shared column list, matching values to columns
 * purely by position.
 */
package ie.telsario.android.service.merlin.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.service.merlin.network.expertreviews.ExpertReview;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsWrapper;
import ie.telsario.android.service.merlin.parser.json.gson.GsonExpertReviewsResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class ExpertReviewsJsonParser {

    private final Gson gson;

    public ExpertReviewsJsonParser() {
        gson = new Gson();
    }

    public ExpertReviewsWrapper parse(InputStream inputStream, ExpertReviewsRequest request)
            throws IOException, JsonSyntaxException {
        String jsonDocument = IOUtils.toString(inputStream, "UTF-8");
        ExpertReviewsWrapper expertReviewsWrapper = null;

        // The response does not follow proper json notation so strip off any
        // unnecessary characters before and after the JSON string
        int startPosition = jsonDocument.indexOf("{");
        int endPosition = jsonDocument.lastIndexOf("}");
        // Keeps everything from the first '{' to the last '}' inclusive, so a body such as
        // callback({...}); becomes {...}.
        jsonDocument = jsonDocument.substring(startPosition, endPosition + 1);

        Type gsonExpertReviewsResponseType = new TypeToken<GsonExpertReviewsResponse>() {
        }.getType();
        GsonExpertReviewsResponse expertReviews = gson.fromJson(jsonDocument,
                gsonExpertReviewsResponseType);

        // When Gson yields null the method returns null rather than an empty wrapper; rows that
        // produce no review are skipped.
        if (expertReviews != null) {
            expertReviewsWrapper = new ExpertReviewsWrapper(request.getMake(), request.getModel());
            ExpertReview expertReview;
            for (ArrayList<String> dataList : expertReviews.getDATA()) {
                expertReview = buildReviewFromData(dataList, expertReviews.getCOLUMNS());
                if (expertReview != null) {
                    expertReviewsWrapper.addExpertReview(expertReview);
                }
            }
        }
        return expertReviewsWrapper;
    }

    /**
     * Returns null if either the row or the column list is null. Otherwise column i names the
     * field that data value i fills: with columns [RVMAKE, RVMODEL] and data [A, B], make is set
     * to A and model to B.
     */
    private ExpertReview buildReviewFromData(ArrayList<String> data, ArrayList<String> columns) {
        if (data == null || columns == null) {
            return null;
        }

        ExpertReview expertReview = new ExpertReview();
        int position = 0;
        String value;
        // The columns drive the loop, so extra values at the end of a row are ignored.
        for (String column : columns) {
            value = data.get(position);
            position++;

            // Column names not listed here are skipped but still advance the position, so later
            // columns stay aligned with their values.
            switch (column) {
                case "RVMODEL":
                    expertReview.setModel(value);
                    break;
                case "RVTITLE":
                    expertReview.setTitle(value);
                    break;
                case "RVCONS":
                    expertReview.setCons(value);
                    break;
                case "RVMAKE":
                    expertReview.setMake(value);
                    break;
                case "RVNCAP":
                    expertReview.setNcapRating(value);
                    break;
                case "RVPROS":
                    expertReview.setPros(value);
                    break;
                case "RVTYPE":
                    expertReview.setReviewType(value);
                    break;
                case "RVYEAR":
                    expertReview.setYear(value);
                    break;
                case "RVRATING":
                    expertReview.setRating(value);
                    break;
                case "RVVARIANT":
                    expertReview.setVariant(value);
                    break;
                case "RVBODYTYPE":
                    expertReview.setBodyType(value);
                    break;
                case "RVSUBTITLE":
                    expertReview.setSubTitle(value);
                    break;
                case "RVDATEDISPLAY":
                    expertReview.setDatedDisplay(value);
                    break;
                case "RVCONTENT":
                    expertReview.setContent(value);
                    break;
                case "RVID":
                    expertReview.setReviewId(value);
                    break;
                case "RVIMGFILENAME":
                    expertReview.setImageName(value);
                    break;
                case "RVYEARRANGE":
                    expertReview.setYearRange(value);
                    break;
            }
        }
        return expertReview;
    }
}
