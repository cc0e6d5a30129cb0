/*
 * Base for tasks whose getPriority returns 2, the largest of the three levels (high 0, medium 1);
 * subclasses must implement run.
 */
package ie.telsario.android.service.sss.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.ProxyMessenger;

public abstract class LowPriorityTask extends PriorityTask {
    protected LowPriorityTask(final SystemEvent systemEvent, final ProxyMessenger proxyMessenger) {
        super(systemEvent, proxyMessenger);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public abstract void run();

    private static final int PRIORITY = 2;
}
