/*
 * Pairs an OS version with a minimum build number; both are primitive ints, so missing keys read
 * as 0.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

public class GsonVersionData {

    public int getOsVersion() {
        return osVersion;
    }

    public int getMinimumBuild() {
        return minimumBuild;
    }

    private int osVersion;

    private int minimumBuild;

}
