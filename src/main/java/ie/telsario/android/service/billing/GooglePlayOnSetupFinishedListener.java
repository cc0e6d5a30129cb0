package ie.telsario.android.service.billing;

import ie.telsario.android.google.billing.IabHelper;
import ie.telsario.android.google.billing.IabResult;

/**
 * As part of the workings of the Google Play In-App Billing, each request has
 * to register a onSetupFinished so that the server can call back accordingly.
 * This class will be used to call back to the main {@link GooglePlayService}
 */
public class GooglePlayOnSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

    /**
     * Callback through to the caller of the Google Billing checks
     */
    private final GooglePlayService.OnConnected connectCallback;

    /**
     * One listener serves one helper setup; exactly one of perform or failed is called per result.
     */
    public GooglePlayOnSetupFinishedListener(GooglePlayService.OnConnected connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        /*
          Check if the Google Play checks were successful. If they were then perform the callback, otherwise report
          the failure.
         */
        if (result.isSuccess()) {
            connectCallback.perform();
        } else {
            // The failed IabResult is handed on so the caller can decide how to report it.
            connectCallback.failed(result);
        }
    }
}
