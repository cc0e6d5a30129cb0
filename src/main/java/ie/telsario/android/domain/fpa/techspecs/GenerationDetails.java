/*
 * Captures the picture and heading for a vehicle generation from a full-page ad. Both are read
 * once in the constructor and never change afterwards.
 */
package ie.telsario.android.domain.fpa.techspecs;

import ie.telsario.android.domain.fpa.FullPageAd;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class GenerationDetails implements Serializable {
    private static final long serialVersionUID = 5021508794041237360L;

    private String imageUrl;

    private String title;

    /**
     * Both fields are set here and have no setters, so a null ad fails at once with a
     * NullPointerException.
     */
    public GenerationDetails(FullPageAd fpa) {
        this.imageUrl = fpa.getMasterBigImage();
        this.title = buildTitle(fpa);
    }

    /**
     * Appends only the ad's vehicle title, so the result equals fpa.getVehicleTitle(), or the text
     * null if that call returns null.
     */
    private String buildTitle(FullPageAd fpa) {
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(fpa.getVehicleTitle());
        return titleBuilder.toString();
    }

    private String buildGenerationYearRange(String startYear, String endYear) {
        StringBuilder yearBuilder = new StringBuilder();
        if (StringUtils.isNotBlank(startYear)) {
            yearBuilder.append(" ").append(startYear);
        }
        if (StringUtils.isNotBlank(startYear) && StringUtils.isNotBlank(endYear)) {
            yearBuilder.append("-").append(endYear);
        } else if (StringUtils.isNotBlank(endYear)) {
            yearBuilder.append(" ").append(endYear);
        }
        return yearBuilder.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
