/*
 * A prompt whose positive button sends the event stored under keyTargetEvent to the bus as the
 * SYSTEM_EVENT parameter.
 */
package ie.telsario.android.ui.dialog;

import android.os.Bundle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

public class SignInPromptDialog extends ATPromptDialog {

    private SystemEvent targetEvent;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keyTargetEvent")) {
                // Without this key the field stays null, and the positive event then carries a
                // null SYSTEM_EVENT value.
                targetEvent = (SystemEvent) savedInstanceState.getSerializable("keyTargetEvent");
            }
        }
    }

    @Override
    protected Map<EventKey, Object> getPositiveEventParams() {
        return EventBus.createEventParam(EventKey.SYSTEM_EVENT, targetEvent);
    }
}
