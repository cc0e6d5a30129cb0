package ie.telsario.android.service;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

/**
 * A {@link android.os.Messenger} proxy that will be used to pass system events on to the UI.
 */
public interface ProxyMessenger {

    /**
     * Wraps the {@link SystemEvent} in a {@link android.os.Message} to be passed on to the UI (wrapped by LiveProxyMessenger)
     *
     * @param event The system event to pass on
     */
    public void sendMessage(SystemEvent event);

    /**
     * Wraps the {@link SystemEvent} in a {@link android.os.Message} along with any data contained in the <code>eventData</code>
     * Map. The data will be passed on to the UI (wrapped by LiveProxyMessenger)
     *
     * @param eventData The data to pass on
     * @param event     The system event triggered
     */
    public void sendMessage(Map<EventKey, Object> eventData, SystemEvent event);
}
