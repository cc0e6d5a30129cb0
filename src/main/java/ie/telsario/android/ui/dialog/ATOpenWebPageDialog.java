/*
 * A prompt whose positive button sends the keyExternalUrl string to the event bus as the URL
 * parameter, and which keeps that string across recreation along with the inherited prompt state.
 */
package ie.telsario.android.ui.dialog;

import android.os.Bundle;

import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

public class ATOpenWebPageDialog extends ATPromptDialog {

    private String url;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keyExternalUrl")) {
                url = savedInstanceState.getString("keyExternalUrl");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, which restores as a null url.
        outState.putString("keyExternalUrl", url);
    }

    @Override
    protected Map<EventKey, Object> getPositiveEventParams() {
        return EventBus.createEventParam(EventKey.URL, url);
    }
}
