/*
 * Holds a tabular response: COLUMNS gives the column names and each inner list in DATA holds one
 * row of string values.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import java.util.ArrayList;

public class GsonExpertReviewsResponse {

    private ArrayList<String> COLUMNS;
    private ArrayList<ArrayList<String>> DATA;

    public ArrayList<String> getCOLUMNS() {
        return COLUMNS;
    }

    public ArrayList<ArrayList<String>> getDATA() {
        return DATA;
    }
}
