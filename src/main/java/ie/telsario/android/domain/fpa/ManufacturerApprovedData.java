/*
 * Serializable holder for manufacturer-approval text: a teaser, the manufacturer name and a list
 * of summary lines, from which it derives a title sentence and a bulleted summary.
 */
package ie.telsario.android.domain.fpa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ManufacturerApprovedData implements Serializable {

    private String teaser;
    private String manufacturer;
    private List<String> summaryDetails;

    public ManufacturerApprovedData(String teaser, String manufacturer, List<String> summaryDetails) {
        this.teaser = teaser;
        this.manufacturer = manufacturer;
        this.summaryDetails = summaryDetails;

        // A null list becomes empty so getFormattedSummaryDetails can loop without a null check.
        if (summaryDetails == null) {
            this.summaryDetails = new ArrayList<>();
        }
    }

    public String getTeaser() {
        return teaser;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getTitleText() {
        return "This car is approved by " + getManufacturer();
    }

    public String getFormattedSummaryDetails() {

        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i<summaryDetails.size(); i++) {
            final String s = summaryDetails.get(i);
            if (StringUtils.isNotBlank(s)) {
                sb.append("\u2022");
                sb.append(" ");
                sb.append(s.trim());
                // The newline depends only on the index, not on later entries being kept, so a
                // blank last entry leaves a trailing newline: ["A", " "] gives "• A" followed by a
                // newline.
                if (i<summaryDetails.size() - 1) sb.append("\n");
            }
        }

        return sb.toString();
    }
}
