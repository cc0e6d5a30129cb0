/*
 * Unpacks messages built by LiveProxyMessenger and activates each contained event, with its data,
 * on the EventBus, running on the handler's looper thread.
 */
package ie.telsario.android.service;

import android.os.Handler;
import android.os.Message;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

public class ProxyHandler extends Handler {

    private EventBus eventBus;

    public ProxyHandler(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            // obj must be the SystemEvent-to-data map set by LiveProxyMessenger. Each entry,
            // normally one, becomes one activation, and its data may be null.
            Map<SystemEvent, Map<EventKey, Object>> eventMap = (Map<SystemEvent, Map<EventKey, Object>>) msg.obj;
            for (Map.Entry<SystemEvent, Map<EventKey, Object>> event : eventMap.entrySet()) {
                eventBus.activateSystemEvent(event.getKey(), event.getValue());
            }
        } else {
            LogFactory.e("ProxyHandler has a null object, therefore cannot pass onto UI");
        }
    }

}
