/*
 * Base for queued tasks that run as Callables: call invokes run, getPriority gives the level, and
 * results reach listeners through sendMessage via the shared messenger and event.
 */
package ie.telsario.android.service.sss.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.TaskKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class PriorityTask implements Callable<Boolean> {

	protected PriorityTask(final SystemEvent systemEvent, final ProxyMessenger proxyMessenger) {
    this.systemEvent = systemEvent;
    this.proxyMessenger = proxyMessenger;
	}
	
  /**
   * The payload holds only the exception message under NETWORK_ERROR, and a null message is stored
   * as null.
   */
  public Map<EventKey, Object> createErrorMessage(final Throwable ex) {
	  Map<EventKey, Object> map =  new HashMap<EventKey, Object>();
	  map.put(EventKey.NETWORK_ERROR, ex.getMessage());
	  return map;
  }

  /**
   * Overload resolution picks this version only when the argument's static type is
   * NetworkCommunicationException. An OFFLINE failure with a messenger present also sends
   * NETWORK_OFFLINE carrying this task and its event, and then the plain error payload is
   * returned.
   */
  public Map<EventKey, Object> createErrorMessage(final NetworkCommunicationException ex) {
    if (NetworkCommunicationException.NetworkCommunicationExceptionType.OFFLINE == ex.getType()
        && proxyMessenger != null) {
      Map<EventKey, Object> map =  new HashMap<EventKey, Object>();
      map.put(EventKey.SYSTEM_EVENT, systemEvent);
      map.put(EventKey.TASK, this);
      proxyMessenger.sendMessage(map, SystemEvent.NETWORK_OFFLINE);
    }
    return createErrorMessage((Throwable) ex);
  }

  public void sendMessage(final Map<EventKey, Object> message) {
    if (proxyMessenger != null) {
      proxyMessenger.sendMessage(message, systemEvent);
    }
  }

	@Override
	public Boolean call() {
		// The result is always true, and any unchecked exception from run propagates out of call.
		run();
		return true;
	}
	
	public abstract void run();
  public abstract int getPriority();
  /**
   * Returns null unless a subclass overrides it.
   */
  public TaskKey getTaskKey() {
    return null;
  }

  private ProxyMessenger proxyMessenger;
  private SystemEvent systemEvent;
}
