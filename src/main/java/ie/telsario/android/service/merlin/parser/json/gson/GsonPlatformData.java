/*
 * Groups the settings for one platform: an EnvironmentTypes value read as bannerService, and two
 * lists of GsonVersionData giving minimum and current builds per OS version.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import ie.telsario.android.helpers.EnvironmentTypes;

import java.util.List;

public class GsonPlatformData {

    public EnvironmentTypes getBannerService() {
        return bannerService;
    }

    public List<GsonVersionData> getMinimumBuilds() {
        return minimumBuilds;
    }

    public List<GsonVersionData> getCurrentBuilds() {
        return currentBuilds;
    }

    private EnvironmentTypes bannerService;

    private List<GsonVersionData> minimumBuilds;

    private List<GsonVersionData> currentBuilds;

}
