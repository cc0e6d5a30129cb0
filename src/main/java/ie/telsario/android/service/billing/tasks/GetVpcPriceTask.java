/*
 * Looks up the displayed price of the vpc_check product and publishes it. perform queries the
 * inventory for that one SKU, and the callback releases the billing helper first. Only on success,
 * and only when SKU details were returned, does it raise RETRIEVED_VPC_PRICE with the price string
 * under VPC_PRICE; otherwise nothing is published.
 */
package ie.telsario.android.service.billing.tasks;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.google.billing.IabHelper;
import ie.telsario.android.google.billing.IabResult;
import ie.telsario.android.google.billing.Inventory;
import ie.telsario.android.google.billing.SkuDetails;
import ie.telsario.android.service.billing.GooglePlayService;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.Arrays;

public class GetVpcPriceTask implements GooglePlayService.OnConnected, IabHelper.QueryInventoryFinishedListener {
    private final EventBus eventBus;
    private IabHelper billingHelper;

    public GetVpcPriceTask(IabHelper billingHelper, EventBus eventBus) {
        this.billingHelper = billingHelper;
        this.eventBus = eventBus;
    }

    @Override
    public void perform() {
        // The list names only vpc_check, so that is the only SKU whose details the callback reads.
        billingHelper.queryInventoryAsync(true, Arrays.asList("vpc_check"), this);
    }

    @Override
    public void failed(IabResult iabResult) {
        billingHelper.dispose();
    }

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
        // Disposed before the inventory is read, so every path out of this callback releases the
        // helper.
        billingHelper.dispose();
        if (iabResult.isSuccess()) {
            SkuDetails vpcDetails = inventory.getSkuDetails("vpc_check");
            if (vpcDetails != null) {
                String price = vpcDetails.getPrice();

                eventBus.activateSystemEvent(SystemEvent.RETRIEVED_VPC_PRICE, EventBus.createEventParam(EventKey.VPC_PRICE, price));
            }
        }
    }
}
