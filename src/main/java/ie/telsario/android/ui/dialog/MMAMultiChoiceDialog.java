/*
 * A single-choice delete prompt that does not accept the positive button until a reason has been
 * picked. The positive listener records the reason for tracking and fires positiveEvent with the
 * reason and mmaAdvertId; if no reason was picked it only shows a pop-up. onStart then replaces
 * the positive button's own click handling so the dialog stays open in that case. This relies on
 * setupButtons, called from onCreateDialog, having stored positiveListener before onStart runs.
 */
package ie.telsario.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MMAMultiChoiceDialog extends ATMultiChoiceDialog {

    private String mmaAdvertId;

    /**
     * Kept in a field so the replacement click handler in onStart can call it.
     */
    private DialogInterface.OnClickListener positiveListener;

    @Override
    protected Map<EventKey, Object> getPositiveEventParams() {
        Map<EventKey, Object> params = new HashMap<>();
        params.put(EventKey.MMA_DELETE_REASON, choice);
        params.put(EventKey.MMA_ADVERT_ID, mmaAdvertId);

        return params;
    }

    @Override
    protected void setupButtons(AlertDialog.Builder builder) {
        positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (positiveEvent != null) {
                    // Without a non-blank choice only a pop-up is shown, and onStart keeps
                    // the dialog open.
                    if (StringUtils.isNotBlank(choice)) {
                        buttonClicked = true;

                        TelsarioSearchApplication application = (TelsarioSearchApplication)getActivity().getApplication();
                        LinkTracker.trackDeleteAdWithReason(application.getEventBus(), choice);

                        fireEvent(positiveEvent, getPositiveEventParams());
                    } else {
                        AndroidUtils.displayPopUpMessage(getActivity(), "Please select a choice to delete", false);
                    }
                }
            }
        };
        builder.setPositiveButton(posLabel, positiveListener);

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
    public void onStart() {
        super.onStart();
        // getButton returns a button only after the dialog is shown, which super.onStart does, so
        // this is done here rather than while the builder is set up.
        if (getDialog() instanceof AlertDialog && positiveListener != null) {
            final AlertDialog alertDialog = (AlertDialog) getDialog();
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                // A View listener on the button replaces the one AlertDialog installed, which
                // would otherwise dismiss the dialog after every press.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                        // Dismisses when there is no positive event at all or when a reason was
                        // chosen; with an event and a blank choice, the dialog stays open behind
                        // the pop-up.
                        if (positiveEvent == null || StringUtils.isNotBlank(choice)) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keyMMAAdvertId")) {
                mmaAdvertId = savedInstanceState.getString("keyMMAAdvertId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored as a Serializable String, which restoreState reads back with getString.
            outState.putSerializable("keyMMAAdvertId", this.mmaAdvertId);
        }
    }
}
