package ie.telsario.android.service.merlin.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.TaskKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 
 * Abstract base class for prioritised network tasks
 *
 */
public abstract class PriorityTask implements Callable<Boolean> {

    /**
     * Holds on to the system event associated with this network call, so that events
     * (such as a network offline event) can be raised on behalf of the task
     */
    private SystemEvent event;
    
    /**
     * May be null; every send below checks for that and silently drops the message.
     */
    private ProxyMessenger proxyMessenger;
    
    protected PriorityTask(SystemEvent event, ProxyMessenger proxyMessenger) {
        this.event = event;
        this.proxyMessenger = proxyMessenger;
    }

    /**
     * Returns the priority associated with this network call, all subclasses
     * must return a constant value representing their priority
     * 
     * @return an integer representing the priority of the network task
     */
    public abstract int getPriority();
    
    /**
     * Generates a message bundle ({@link EventKey}, {@link Object}) for an exception
     * @param e exception that occurred during an asynchronous task
     * @return message bundle
     */
    public Map<EventKey, Object> createErrorMessage(Throwable e) {
        
        Map<EventKey, Object> messageBundle = new HashMap<EventKey, Object>();
        // Only the message is kept, and it may be null.
        messageBundle.put(EventKey.NETWORK_ERROR, e.getMessage());
        return messageBundle;
    }
    
    /**
     * Generates a message bundle ({@link EventKey},{@link Object}) for a network communication exception
     * exceptions of this type require extra handling as they may require the initiation of the offline sequence
     * @param e exception that occurred during the asynchronous task execution that was network related
     * @return message bundle
     */
    public Map<EventKey, Object> createErrorMessage(NetworkCommunicationException e) {
        
        // An offline failure sends NETWORK_OFFLINE carrying the task's event and the task itself.
        // It then still returns the usual error bundle for the caller to send.
        if (e.getType() == NetworkCommunicationException.NetworkCommunicationExceptionType.OFFLINE) {
            
            if (proxyMessenger != null) {
                Map<EventKey, Object> messageBundle = new HashMap<EventKey, Object>();
                messageBundle.put(EventKey.SYSTEM_EVENT, event);
                messageBundle.put(EventKey.TASK, this);
                proxyMessenger.sendMessage(messageBundle, SystemEvent.NETWORK_OFFLINE);
            }
        }
        
        // The cast picks the Throwable overload; without it this method would call itself forever.
        return createErrorMessage((Throwable) e);
    }
    
    /**
     * Sends a message bundle ({@link EventKey}, {@link Object}) back to whoever executed 
     * the run method
     * 
     * @param messageBundle message bundle to send to caller
     */
    public void sendMessage(Map<EventKey, Object> messageBundle) {
        if (proxyMessenger != null) {
            proxyMessenger.sendMessage(messageBundle, event);
        }
    }
    
    /**
     * Sends under the given event rather than the task's own; the parameter hides the field.
     */
    public void sendMessage(SystemEvent event, Map<EventKey, Object> messageBundle) {
        if (proxyMessenger != null) {
            proxyMessenger.sendMessage(messageBundle, event);
        }
    }  
    
    /**
     * Executes the task. Implementations convert their exceptions into messages
     * that are sent to the caller of this method.
     */
    public abstract void run();

	@Override
	public Boolean call(){
		run();
		return true;
	}
	
	public TaskKey getTaskKey(){
		return null;
	}
}
