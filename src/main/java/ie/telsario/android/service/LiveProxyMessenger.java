/*
 * Turns system events into Android messages and posts them to a Messenger backed by a
 * ProxyHandler, which passes them to the EventBus on that handler's thread. Call obtain on a
 * thread with a Looper, since the handler binds to the calling thread's looper.
 */
package ie.telsario.android.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.HashMap;
import java.util.Map;

public class LiveProxyMessenger implements ProxyMessenger {

    private final Messenger replyTo;

    public static ProxyMessenger obtain(EventBus eventStore) {
        return new LiveProxyMessenger(eventStore);
    }

    private LiveProxyMessenger(EventBus eventStore) {
        ProxyHandler proxyHandler = new ProxyHandler(eventStore);
        replyTo = new Messenger(proxyHandler);
    }

    @Override
    public void sendMessage(SystemEvent event) {
        sendMessage(null, event);
    }

    @Override
    public void sendMessage(Map<EventKey, Object> eventData, SystemEvent event) {
        // A null event sends nothing. Null eventData, as passed by the one-argument overload, is
        // kept as the map value.
        if (event != null) {
            Message msg = Message.obtain();
            Map<SystemEvent, Map<EventKey, Object>> data = new HashMap<SystemEvent, Map<EventKey, Object>>();
            data.put(event, eventData);
            msg.obj = data;
            try {
                // If sending fails, the event is only logged and dropped.
                replyTo.send(msg);
            } catch (RemoteException e) {
                LogFactory.e("Can't do much about remote exception. No response will be sent", e);
            }
        }
    }
}
