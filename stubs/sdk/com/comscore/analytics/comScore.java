// Stand-in for com.comscore.analytics.comScore (comScore analytics SDK, not served here). It only
// counts the foreground state the app reports; nothing is measured or sent.
package com.comscore.analytics;

public final class comScore {

    private static int foregroundCount;

    private comScore() {
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
    }
}
