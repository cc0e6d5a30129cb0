/*
 * Runs the purchase flow for vpc_check from an activity and reports the outcome to a
 * PurchaseResult. perform serializes the VpcPayload to JSON with Gson and passes it to
 * launchPurchaseFlow along with this listener. onIabPurchaseFinished then calls success with the
 * Purchase, or fail with a message. The billing helper is disposed on both outcomes, and also in
 * the OnConnected failed callback, which reports fail as well.
 */
package ie.telsario.android.service.billing.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import ie.telsario.android.domain.vpc.PurchaseResult;
import ie.telsario.android.domain.vpc.request.VpcPayload;
import ie.telsario.android.google.billing.IabHelper;
import ie.telsario.android.google.billing.IabResult;
import ie.telsario.android.google.billing.Purchase;
import ie.telsario.android.service.billing.GooglePlayService;
import ie.telsario.android.service.billing.GoogleResponse;
import ie.telsario.android.util.TMGLog;

public class PurchaseVpcTask implements GooglePlayService.OnConnected, IabHelper.OnIabPurchaseFinishedListener {

    private final IabHelper billingHelper;
    private final PurchaseResult purchaseResult;
    private final VpcPayload payload;
    private final AppCompatActivity activity;

    public PurchaseVpcTask(IabHelper billingHelper, PurchaseResult purchaseResult, VpcPayload payload, AppCompatActivity activity) {
        this.billingHelper = billingHelper;
        this.purchaseResult = purchaseResult;
        this.payload = payload;
        this.activity = activity;
    }

    @Override
    public void perform() {
        Gson gson = new Gson();
        String json = gson.toJson(payload);
        billingHelper.launchPurchaseFlow(activity, "vpc_check", 10001, this, json);
    }

    @Override
    public void failed(IabResult iabResult) {
        // GoogleResponse turns the IabResult response code into a message, the same mapping used
        // below for a failed purchase.
        String message = GoogleResponse.getMessage(iabResult.getResponse());
        purchaseResult.fail(message);

        billingHelper.dispose();
    }

    @Override
    public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
        // Released before the result is forwarded, so PurchaseResult handlers run after disposal.
        billingHelper.dispose();
        if (iabResult.isSuccess()) {
            TMGLog.d("Purchase successful!");
            purchaseResult.success(purchase);
        } else {
            String message = GoogleResponse.getMessage(iabResult.getResponse());
            purchaseResult.fail(message);
        }
    }
}
