/*
 * Base for tasks whose getPriority returns 1, between HighPriorityTask's 0 and LowPriorityTask's
 * 2; SaveVehicleToDatabaseTask extends it.
 */
package ie.telsario.android.service.sss.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.ProxyMessenger;

public abstract class MediumPriorityTask extends PriorityTask {
    protected MediumPriorityTask(final SystemEvent systemEvent, final ProxyMessenger proxyMessenger) {
        super(systemEvent, proxyMessenger);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public abstract void run();

    private static final int PRIORITY = 1;
}
