package ie.telsario.android.util.launch;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

/**
 * Pairs an event with the parameters to publish with it. Both fields are fixed at construction.
 */
public class LaunchAction {

	private final SystemEvent systemEvent;
	/**
	 * The map is stored as passed, so later changes the caller makes to it are visible through
	 * getEventParams.
	 */
	private final Map<EventKey, Object> eventParams;
	
	/**
	 * Constructor, defines an event and  parameters.
	 * 
	 * @param systemEvent the event to fire
	 * @param eventParams the parameters to publish with the event
	 */
	public LaunchAction(SystemEvent systemEvent, Map<EventKey, Object> eventParams) {
		this.systemEvent = systemEvent;
		this.eventParams = eventParams;
	}
	
	/**
	 * Constructor, defines an event with no parameters.
	 * 
	 * @param systemEvent the event to publish
	 */
	public LaunchAction(SystemEvent systemEvent) {
		// Parameters are null here, not an empty map, so callers of getEventParams must handle
		// null.
		this(systemEvent, null);
	}
	
	/**
	 * Provides the event that should be published.
	 * 
	 * @return the event that should be published.
	 */
	public SystemEvent getSystemEvent() { return systemEvent; }
	
	/**
	 * Provides the parameters that should be published.
	 * 
	 * @return the parameters that should be published.
	 */
	public Map<EventKey, Object> getEventParams() { return eventParams; }
}
