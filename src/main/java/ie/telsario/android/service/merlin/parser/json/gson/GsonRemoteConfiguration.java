/*
 * Holds the remote configuration split into Android and iOS platform data; getiOS returns the
 * iOSData field.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

public class GsonRemoteConfiguration {

    private GsonPlatformData AndroidData;

    private GsonPlatformData iOSData;

    public GsonPlatformData getAndroidData() {
        return AndroidData;
    }

    public GsonPlatformData getiOS() {
        return this.iOSData;
    }
}
