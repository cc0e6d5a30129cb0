// Stand-in for com.google.android.gms.ads.MobileAds (play-services-ads, not served here). There is
// no ad network here: initialize only records that it was called, and the ad debug menu, which
// needs the ads SDK's own screens, is not shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private static volatile boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void openDebugMenu(Context context, String adUnitId) {
        Log.i(TAG, "Ad debug menu not available (initialized: " + initialized + ", ad unit: " + adUnitId + ")");
    }
}
