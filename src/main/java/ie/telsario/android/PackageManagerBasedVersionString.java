package ie.telsario.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version name, as the package manager reports it.
 */
public final class PackageManagerBasedVersionString {

    private PackageManagerBasedVersionString() {
    }

    /**
     * An unknown package gives an empty string.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
