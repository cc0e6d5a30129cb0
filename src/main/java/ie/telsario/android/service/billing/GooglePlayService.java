package ie.telsario.android.service.billing;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.vpc.PurchaseResult;
import ie.telsario.android.domain.vpc.request.VpcPayload;
import ie.telsario.android.google.billing.IabResult;
import ie.telsario.android.google.billing.Purchase;

/**
 * Entry point for In-App Billing. Apart from the two availability checks and handleActivityResult,
 * methods return nothing and report their outcome as SystemEvents, so callers must listen for
 * those events. handleActivityResult must be called from the activity's onActivityResult after
 * purchaseVpc, or the purchase result is not processed. A purchase stays owned until consumeVpc
 * succeeds, and checkPurchases is the way to recover purchases whose VPC failed. OnConnected
 * receives exactly one of perform or failed for each billing setup.
 */
public interface GooglePlayService {

    /**
     * Checks if an In-App Google Play billing purchase is supported or not
     *
     * @return True if it is supported, false otherwise.
     */
    public boolean isBillingSupported();

    /**
     * Checks if Google Play is available or not.
     *
     * @return True if it is available, false otherwise.
     */
    public boolean isGooglePlayAvailable();

    /**
     * Obtains the purchase details for a VPC, namely the price along with currency.
     * This will fire back {@link ie.telsario.android.domain.SystemEvent#RETRIEVED_VPC_PRICE}.
     */
    public void getVpcPrice();

    /**
     * Handle incoming onActivityResult information to see if the purchase activity was handled already or
     * not. Needs to be called from within an activity's onActivityResult.
     *
     * @param requestCode Request code that the method is listening for
     * @param resultCode  The result of the Google Play request
     * @param data        The actual data from the stream
     * @return True if the purchase flow wraps up successfully.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Purchases a VPC based on the <code>payload</code> supplied. At this moment in time this will create an activity to
     * launch to direct the user through the purchase process.
     *
     * @param payload           Containing purchase information
     * @param evaluationKey     The result handler for the purchase
     * @param activity          The activity to use for the purchase intent
     */
    public void purchaseVpc(VpcPayload payload, PurchaseResult evaluationKey, AppCompatActivity activity);

    /**
     * When a purchase is made it is flagged by Google as "purchased" and would need to be consumed once it has been VPC.
     * This method also fires back either {@link ie.telsario.android.domain.SystemEvent#CONSUME_VPC_PURCHASE_COMPLETED}
     * or {@link ie.telsario.android.domain.SystemEvent#CONSUME_VPC_PURCHASE_FAILED} whether the consumption is successful
     * or not.
     *
     * @param purchase The purchase object that needs to be consumed. Typically this is the purchase result.
     */
    public void consumeVpc(Purchase purchase);

    /**
     * In cases where the purchase has been made but the VPC has failed, we need to check purchases in order to re-do the
     * VPC with the purchases inside by the SystemEvent#VPC_PURCHASE_FAILED event.
     */
    public void checkPurchases();

    /**
     * Provides the licence information as a string to ultimately be shown on screen, fired back through
     * {@link ie.telsario.android.domain.SystemEvent#RETRIEVED_LICENCE}.
     *
     * @param context the context to use for loading the licence.
     */
    public void getOpenSourceSoftwareLicenseInfo(Context context);

    /**
     * A callback that is used to perform an operation
     * when the connection is ready and we can start using the Google Play API
     */
    interface OnConnected {

        /**
         * The operation to execute when the Google Billing connection is ready
         */
        void perform();

        /**
         * Called when the Google Billing connection could not be set up
         */
        void failed(IabResult result);
    }
}
