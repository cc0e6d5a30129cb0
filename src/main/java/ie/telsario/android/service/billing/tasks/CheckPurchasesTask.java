/*
 * Checks whether the vpc_check product is owned and settles it. perform starts an inventory query.
 * If the purchase is in the purchased state, onQueryInventoryFinished consumes it; for any other
 * state it parses the purchase's developer payload as a VpcPayload and raises DELETE_VPC_REPORT
 * with the payload's vrm under VPC_REG. The shared billingHelper is disposed when the query fails,
 * when nothing is owned, after consumption finishes, or when the OnConnected failed callback runs.
 */
package ie.telsario.android.service.billing.tasks;

import com.google.gson.Gson;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.request.VpcPayload;
import ie.telsario.android.google.billing.IabHelper;
import ie.telsario.android.google.billing.IabResult;
import ie.telsario.android.google.billing.Inventory;
import ie.telsario.android.google.billing.Purchase;
import ie.telsario.android.service.billing.GooglePlayService;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

public class CheckPurchasesTask implements GooglePlayService.OnConnected, IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener {

    private static int STATE_PURCHASED = 0;
    private static int STATE_CANCELLED = 1;
    private static int STATE_REFUNDED = 2;

    private final EventBus eventBus;
    private IabHelper billingHelper;

    public CheckPurchasesTask(IabHelper billingHelper, EventBus eventBus) {
        this.billingHelper = billingHelper;
        this.eventBus = eventBus;
    }

    @Override
    public void perform() {
        billingHelper.queryInventoryAsync(this);
    }

    @Override
    public void failed(IabResult iabResult) {
        billingHelper.dispose();
    }

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        if (iabResult.isSuccess()) {
            boolean hasVpc = inventory.hasPurchase("vpc_check");
            if (hasVpc) {
                Purchase vpcPurchase = inventory.getPurchase("vpc_check");
                // A state of 0 leads to consumption, and any other value, such as 1 or 2, takes
                // the report-deletion branch.
                if (vpcPurchase.getPurchaseState() == STATE_PURCHASED) {
                    billingHelper.consumeAsync(vpcPurchase, this);
                } else {
                    Gson gson = new Gson();
                    // The developer payload is parsed as JSON into a VpcPayload, the same type
                    // PurchaseVpcTask serializes with Gson before it launches the purchase flow.
                    VpcPayload payload = gson.fromJson(vpcPurchase.getDeveloperPayload(), VpcPayload.class);

                    eventBus.activateSystemEvent(SystemEvent.DELETE_VPC_REPORT, EventBus.createEventParam(EventKey.VPC_REG, payload.getVrm()));
                }
            } else {
                billingHelper.dispose();
            }
        } else {
            billingHelper.dispose();
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
        // Disposal happens whatever the consume result, since this is the last step of the task.
        billingHelper.dispose();
    }
}
