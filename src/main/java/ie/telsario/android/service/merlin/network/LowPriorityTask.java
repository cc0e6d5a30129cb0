/*
 * Sets priority 2 for its subclasses, the largest of the three tier values (0 high, 1 medium);
 * everything else is inherited from PriorityTask.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.ProxyMessenger;

public abstract class LowPriorityTask extends PriorityTask {
	
	private static final int PRIORITY = 2;
	
	protected LowPriorityTask(SystemEvent event, ProxyMessenger proxyMessenger) {
		super(event, proxyMessenger);
	}
	
	public int getPriority() {
		return PRIORITY;
	}

}
