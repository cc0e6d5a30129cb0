/*
 * Replaces the single OK button with positive and negative buttons whose labels and events come
 * from the bundle, and adds an event for a dismissal that had no button press. Each press fires
 * its event through fireEvent; the positive one carries parameters from getPositiveEventParams, so
 * subclasses can attach data. buttonClicked is set in the click handlers and lets onDismiss tell a
 * button press apart from a back press or an outside tap.
 */
package ie.telsario.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

public class ATPromptDialog extends ATAlertDialog {

    protected String posLabel;
    protected String negLabel;
    protected SystemEvent positiveEvent;
    protected SystemEvent negativeEvent;
    private SystemEvent dismissedEvent;
    /**
     * Not saved in onSaveInstanceState, so it starts false on a recreated instance.
     */
    protected boolean buttonClicked;

    @Override
    public void setArguments(Bundle args) {
        // Dispatches to the most derived restoreState, so every subclass key in the bundle is
        // read.
        restoreState(args);
    }

    @Override
    protected void setupButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A button without an event still closes the dialog but fires nothing and leaves
                // buttonClicked false, so onDismiss then fires the dismiss event if one is set.
                if (positiveEvent != null) {
                    buttonClicked = true;
                    fireEvent(positiveEvent, getPositiveEventParams());
                }
            }
        });

        builder.setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (negativeEvent != null) {
                    buttonClicked = true;
                    fireEvent(negativeEvent);
                }
            }
        });
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keyPosButtonLabel")) {
                posLabel = savedInstanceState.getString("keyPosButtonLabel");
            }

            if (savedInstanceState.containsKey("keyNegButtonLabel")) {
                negLabel = savedInstanceState.getString("keyNegButtonLabel");
            }

            if (savedInstanceState.containsKey("keyPositiveEvent")) {
                positiveEvent = (SystemEvent)savedInstanceState.getSerializable("keyPositiveEvent");
            }

            if (savedInstanceState.containsKey("keyNegativeEvent")) {
                negativeEvent = (SystemEvent)savedInstanceState.getSerializable("keyNegativeEvent");
            }

            if (savedInstanceState.containsKey("keyDismissEvent")) {
                dismissedEvent = (SystemEvent)savedInstanceState.getSerializable("keyDismissEvent");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Labels are written even when null, while null events are skipped.
            outState.putString("keyPosButtonLabel", this.posLabel);
            outState.putString("keyNegButtonLabel", this.negLabel);

            if (this.positiveEvent != null) {
                outState.putSerializable("keyPositiveEvent", this.positiveEvent);
            }

            if (this.negativeEvent != null) {
                outState.putSerializable("keyNegativeEvent", this.negativeEvent);
            }

            if (this.dismissedEvent != null) {
                outState.putSerializable("keyDismissEvent", this.dismissedEvent);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The button handler runs before the dismissal, so a press that set buttonClicked blocks
        // this event; for example, an outside tap fires dismissedEvent, but the positive button
        // fires only positiveEvent.
        if (!buttonClicked && dismissedEvent != null) {
            fireEvent(dismissedEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.posLabel = null;
        this.negLabel = null;
        this.positiveEvent = null;
        this.negativeEvent = null;
        this.dismissedEvent = null;
    }

    /**
     * The default sends the positive event with no parameters.
     */
    protected Map<EventKey, Object> getPositiveEventParams() {
        return null;
    }
}
