/*
 * Fixes the priority of its subclasses at 0, against 1 for MediumPriorityTask and 2 for
 * LowPriorityTask; everything else comes from PriorityTask.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.ProxyMessenger;

public abstract class HighPriorityTask extends PriorityTask {
	
	private static final int PRIORITY = 0;
	
	protected HighPriorityTask(SystemEvent event, ProxyMessenger proxyMessenger) {
		super(event,proxyMessenger);
	}
	
	public int getPriority() {
		return PRIORITY;
	}


}
