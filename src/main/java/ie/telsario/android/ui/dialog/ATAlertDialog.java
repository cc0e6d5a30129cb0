/*
 * Builds a modal alert from a title resource and either a message resource or message text, and
 * reports the OK press as a SystemEvent on the application's event bus. Settings arrive through
 * setArguments and come back after recreation through onSaveInstanceState. Both paths go into
 * restoreState, which subclasses extend with their own keys. onCreateDialog reads the restored
 * fields and passes the builder to overridable hooks: one of the two choice hooks when
 * isSingleChoice is set, and setupButtons in every case. Subclasses change the content, the
 * buttons and the event parameters through these hooks.
 */
package ie.telsario.android.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class ATAlertDialog extends DialogFragment {

    private Integer titleId;
    private Integer messageId;
    private String messageText;
    /**
     * Three states: null shows the plain message view, true calls the single-choice hook and false
     * calls the item-list hook; in both choice cases the message view is not added.
     */
    protected Boolean isSingleChoice;
    private SystemEvent confirmEvent;
    protected AlertDialog.Builder builder;

    @Override
    public void setArguments(Bundle args) {
        // Copies the keys into fields instead of passing the bundle on, so after recreation the
        // values come back only through savedInstanceState.
        restoreState(args);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation savedInstanceState is null and restoreState keeps the values set by
        // setArguments; after recreation it refills them from what onSaveInstanceState stored.
        restoreState(savedInstanceState);

        TextView dialogMessage = new TextView(getActivity());
        // A message resource id wins over text; with neither, the message view stays empty.
        if (messageId != null) {
            dialogMessage.setText(messageId);
        } else if (StringUtils.isNotBlank(messageText)) {
            dialogMessage.setText(messageText);
        }

        ATDialogFactory.applyDialogMessageStyling(dialogMessage, getResources());

        builder = new AlertDialog.Builder(getActivity());

        if (titleId != null) {
            builder.setTitle(titleId);
        }

        // The base choice hooks add nothing, so content then comes only from a subclass override.
        if (isSingleChoice != null) {
            if (isSingleChoice) {
                setupSingleChoiceClick(builder);
            } else {
                setUpChoiceClick(builder);
            }
        } else {
            builder.setView(dialogMessage);
        }

        // Buttons are added whether or not a choice list was set up.
        setupButtons(builder);

        return builder.create();
    }

    /**
     * Only keys that are present overwrite a field, so a bundle without a key keeps the earlier
     * value, and a null bundle changes nothing.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("dialogTitleId")) {
                // The value is boxed into the Integer field, so a stored id of zero still counts
                // as set.
                titleId = savedInstanceState.getInt("dialogTitleId");
            }

            if (savedInstanceState.containsKey("dialogMessageId")) {
                messageId = savedInstanceState.getInt("dialogMessageId");
            }

            if (savedInstanceState.containsKey("dialogMessageText")) {
                messageText = savedInstanceState.getString("dialogMessageText");
            }

            if (savedInstanceState.containsKey("dialogConfirmEvent")) {
                confirmEvent = (SystemEvent) savedInstanceState.getSerializable("dialogConfirmEvent");
            }
        }
    }

    protected void setUpChoiceClick(AlertDialog.Builder builder) {
        // To be overridden in sub class
    }

    protected void setupSingleChoiceClick(AlertDialog.Builder builder) {
        // To be overridden in sub class
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mirrors the keys restoreState reads; null ids and blank text are left out, so a restore
        // leaves those fields unset.
        if (titleId != null) {
            outState.putInt("dialogTitleId", this.titleId);
        }

        if (messageId != null) {
            outState.putInt("dialogMessageId", this.messageId);
        }

        if (StringUtils.isNotBlank(messageText)) {
            outState.putString("dialogMessageText", this.messageText);
        }

        if (confirmEvent != null) {
            outState.putSerializable("dialogConfirmEvent", this.confirmEvent);
        }
    }

    /**
     * Base dialogs get a single OK button that fires confirmEvent with no parameters; fireEvent
     * ignores a null event.
     */
    protected void setupButtons(AlertDialog.Builder builder) {
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fireEvent(confirmEvent);
                    }
                });
    }

    public void show(FragmentManager fm) {
        // The runtime class name is the fragment tag, so all dialogs of one class share a tag.
        show(fm, this.getClass().getName());
    }

    /**
     * Does nothing when the fragment is detached or the event is null. The host must be an
     * AppCompatActivity whose application is TelsarioSearchApplication, or the casts throw.
     */
    protected final void fireEvent(SystemEvent se, Map<EventKey, Object> eventParam) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null && se != null) {
            TelsarioSearchApplication application = (TelsarioSearchApplication)activity.getApplication();
            EventBus eventBus = application.getEventBus();
            eventBus.activateSystemEvent(se, eventParam);
        }
    }

    protected final void fireEvent(SystemEvent se) {
        fireEvent(se, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the display fields are cleared; confirmEvent keeps its value.
        titleId = null;
        messageId = null;
        messageText = null;
    }
}
