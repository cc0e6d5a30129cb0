/*
 * Stand-in: part of the banner advertising integration, which in the app sits on an ad-serving SDK
 * (DFP banners). The SDK is not part of this build, so no advert is ever loaded or shown.
 */
package ie.telsario.android.banners;

import android.view.View;

/**
 * Told the outcome of a banner request made with a listener.
 */
public interface BannerAdListener {

    /**
     * @param adView the view that now shows the banner
     */
    void adLoaded(View adView);

    /**
     * @param adView the view the banner would have shown in, or null
     * @param errorCode why no banner came, one of the AbstractBannerManager error codes
     */
    void adFailed(View adView, int errorCode);
}
