/*
 * Turns the prompt into a list picker whose items come either from a String list or from a
 * string-array resource, and the list wins when both are set. With keySingleChoice true, a tap
 * only records the chosen text in choice, and the prompt buttons decide what happens next. With it
 * false, a tap fires CHOICE_SELECTED at once with the tapped position. Without that key, the base
 * dialog shows its plain message instead of a list.
 */
package ie.telsario.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.ArrayList;

public class ATMultiChoiceDialog extends ATPromptDialog {

    private int arrayId;
    private ArrayList<String> itemList;
    /**
     * Stays null until a single-choice tap; subclasses read it when the positive button is
     * pressed.
     */
    protected String choice;

    @Override
    protected void setupSingleChoiceClick(AlertDialog.Builder builder) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (itemList != null) {
                    choice = itemList.get(which);
                } else {
                    // Looks the array up again on every tap rather than keeping a copy.
                    choice = getResources().getStringArray(arrayId)[which];
                }
            }
        };
        if (itemList != null) {
            CharSequence[] items = new CharSequence[itemList.size()];
            itemList.toArray(items);

            // A checked index of -1 starts with no row selected, so choice is null until the user
            // taps a row.
            builder.setSingleChoiceItems(items, -1, onClickListener);
        } else {
            builder.setSingleChoiceItems(arrayId, -1, onClickListener);
        }
    }

    @Override
    protected void setUpChoiceClick(AlertDialog.Builder builder) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The event carries only the tapped index, not the item text.
                fireEvent(SystemEvent.CHOICE_SELECTED, EventBus.createEventParam(EventKey.SELECTED_POSITION, which));
            }
        };
        if (itemList != null) {
            CharSequence[] items = new CharSequence[itemList.size()];
            itemList.toArray(items);

            builder.setItems(items, onClickListener);
        } else {
            builder.setItems(arrayId, onClickListener);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keySingleChoice")) {
                isSingleChoice = savedInstanceState.getBoolean("keySingleChoice");
            }
            if (savedInstanceState.containsKey("keyItemList")) {
                itemList = (ArrayList<String>) savedInstanceState.getSerializable("keyItemList");
            }
            if (savedInstanceState.containsKey("keyListId")) {
                arrayId = savedInstanceState.getInt("keyListId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (isSingleChoice != null) {
                outState.putBoolean("keySingleChoice", isSingleChoice);
            }
            // Written every time, so a null list or a zero id is saved and restored as those same
            // values.
            outState.putSerializable("keyItemList", itemList);
            outState.putInt("keyListId", arrayId);
        }
    }
}
