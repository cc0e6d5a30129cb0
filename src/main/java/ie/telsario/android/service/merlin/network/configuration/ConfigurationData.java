package ie.telsario.android.service.merlin.network.configuration;

import android.os.Build;

import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.service.merlin.parser.json.gson.GsonRemoteConfiguration;
import ie.telsario.android.service.merlin.parser.json.gson.GsonVersionData;

import java.util.List;

/**
 * Defaults give the OAS banner service, both builds 0, and invalid data. These are kept when the
 * input or its Android section is null.
 */
public class ConfigurationData {
    /**
     * Stores the remote configuration data received from the server.
     */

    private EnvironmentTypes bannerService = EnvironmentTypes.kEnvironmentOAS;

    private boolean validdata = false;

    private int minBuildForVersion = 0;
    private int currentBuildForVersion = 0;

    /**
     * Builds the data object with the build versions and banner service.
     *
     * @param dataobject the parsed remote configuration
     */
    public ConfigurationData(GsonRemoteConfiguration dataobject) {
        // Entries are matched against the device API level. An osVersion of 0 marks a global
        // entry.
        int versionNumber = Build.VERSION.SDK_INT;

        bannerService = EnvironmentTypes.kEnvironmentOAS;

        minBuildForVersion = 0;
        currentBuildForVersion = 0;

        validdata = false;

        // Without Android data the banner service is not pushed to EnvironmentSwitch.
        if (dataobject != null && dataobject.getAndroidData() != null) {

            List<GsonVersionData> minBuilds = dataobject.getAndroidData().getMinimumBuilds();
            List<GsonVersionData> currentBuilds = dataobject.getAndroidData().getCurrentBuilds();
            bannerService = dataobject.getAndroidData().getBannerService();

            // set the banner service as soon as we can
            EnvironmentSwitch.getInstance().setBannerService(bannerService);

            if (minBuilds != null) {
                for (GsonVersionData b : minBuilds) {
                    // A global entry only fills a still-unset value, and an exact API-level match
                    // always overwrites. So [{0,100},{SDK,120}] and [{SDK,120},{0,100}] both give
                    // 120. Among several exact matches the last one wins.
                    if (b.getOsVersion() == 0 && minBuildForVersion == 0) { // use the global if the version is 0 but keep getting the latest
                        minBuildForVersion = b.getMinimumBuild();
                        // Any matching entry marks the data valid, even one whose build value is
                        // 0.
                        validdata = true;
                    }
                    if (b.getOsVersion() == versionNumber) {
                        minBuildForVersion = b.getMinimumBuild();
                        validdata = true;
                    }
                }
            }
            if (currentBuilds != null) {
                for (GsonVersionData b : currentBuilds) {
                    // Same selection as for the minimum builds: a global entry fills an unset
                    // value, and an exact API-level match overwrites it.
                    if (b.getOsVersion() == 0 && currentBuildForVersion == 0) { // use the global if the version is 0 but keep getting the latest
                        currentBuildForVersion = b.getMinimumBuild();
                        validdata = true;
                    }
                    if (b.getOsVersion() == versionNumber) {
                        currentBuildForVersion = b.getMinimumBuild();
                        validdata = true;
                    }
                }
            }
        }
    }

    /**
     * Check is the data model is valid
     *
     * @return true if a valid configuration retrieved from the server
     */
    public boolean isValid() {
        return validdata;
    }

    /**
     * Get the banner service to use
     *
     * @return the banner service
     */
    public EnvironmentTypes getBannerService() {
        return bannerService;
    }

    /**
     * @return the minBuildForVersion
     */
    public int getMinBuildForVersion() {
        return minBuildForVersion;
    }

    /**
     * @return the currentBuildForVersion
     */
    public int getCurrentBuildForVersion() {
        return currentBuildForVersion;
    }

}
