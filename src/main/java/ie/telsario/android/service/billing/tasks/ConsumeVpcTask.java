/*
 * Consumes one given Purchase through the billing helper. perform starts the asynchronous consume
 * with this object as the listener. The helper is then disposed either in onConsumeFinished,
 * whatever its result, or in failed.
 */
package ie.telsario.android.service.billing.tasks;

import ie.telsario.android.google.billing.IabHelper;
import ie.telsario.android.google.billing.IabResult;
import ie.telsario.android.google.billing.Purchase;
import ie.telsario.android.service.billing.GooglePlayService;

public class ConsumeVpcTask implements GooglePlayService.OnConnected, IabHelper.OnConsumeFinishedListener {
    private IabHelper billingHelper;
    /**
     * Supplied by the caller and passed unchanged to consumeAsync.
     */
    private Purchase purchase;

    public ConsumeVpcTask(IabHelper billingHelper, Purchase purchase) {
        this.billingHelper = billingHelper;
        this.purchase = purchase;
    }

    @Override
    public void perform() {
        billingHelper.consumeAsync(purchase, this);
    }

    @Override
    public void failed(IabResult iabResult) {
        billingHelper.dispose();
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        billingHelper.dispose();
    }
}
