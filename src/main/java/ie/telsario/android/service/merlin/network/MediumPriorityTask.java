/*
 * Sets priority 1 for its subclasses, between HighPriorityTask at 0 and LowPriorityTask at 2; all
 * other behaviour is inherited from PriorityTask.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.ProxyMessenger;

public abstract class MediumPriorityTask extends PriorityTask {
	
	private static final int PRIORITY = 1;
	
	protected MediumPriorityTask(SystemEvent event, ProxyMessenger proxyMessenger) {
		super(event, proxyMessenger);
	}
	
	public int getPriority() {
		return PRIORITY;
	}

}
