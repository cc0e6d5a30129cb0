/*
 * Static entry points pack dialog settings into a Bundle under the key names that the dialog
 * classes read in restoreState, then create and show the matching fragment. The alert variants
 * produce an ATAlertDialog with a title and a message. The prompt variants produce an
 * ATPromptDialog with two labelled buttons and the events they fire. applyDialogMessageStyling is
 * also called by ATAlertDialog.onCreateDialog on its message view.
 */
package ie.telsario.android.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;

import merlin.search.android.R;

public class ATDialogFactory {

    public static void showAlertDialog(int titleId, int messageId, FragmentManager fm) {
        Bundle args = buildBundleWithTitle(titleId);
        // These key strings must match the ones in restoreState exactly, or the dialog ignores the
        // value without any error.
        args.putInt("dialogMessageId", messageId);
        showAlertDialog(args, fm);
    }

    public static void showAlertDialog(int titleId, String messageText, FragmentManager fm) {
        Bundle args = buildBundleWithTitle(titleId);
        args.putString("dialogMessageText", messageText);
        showAlertDialog(args, fm);
    }

    public static void showPromptDialog(int titleId, String messageText, String posLabel, String negLabel, FragmentManager fm) {
        Bundle args = buildBundleForPromptDialog(titleId, messageText, posLabel, negLabel);
        // This overload supplies the generic button and dismiss events; callers that need their
        // own events use the longer overload.
        args.putSerializable("keyPositiveEvent", SystemEvent.POSITIVE_BUTTON_CLICKED);
        args.putSerializable("keyNegativeEvent", SystemEvent.NEGATIVE_BUTTON_CLICKED);
        args.putSerializable("keyDismissEvent", SystemEvent.PROMPT_DIALOG_DISMISSED);
        showPromptDialog(args, fm);
    }

    public static void showPromptDialog(int titleId, String messageText, String posLabel, String negLabel,
            SystemEvent posEvent, SystemEvent negEvent, SystemEvent dismissEvent, FragmentManager fm) {
        Bundle args = buildBundleForPromptDialog(titleId, messageText, posLabel, negLabel);
        // Any of these may be null, and the prompt then fires nothing for that button or for
        // dismissal.
        args.putSerializable("keyPositiveEvent", posEvent);
        args.putSerializable("keyNegativeEvent", negEvent);
        args.putSerializable("keyDismissEvent", dismissEvent);
        showPromptDialog(args, fm);
    }

    public static void applyDialogMessageStyling(TextView tv, Resources resources) {
        tv.setTextColor(resources.getColor(R.color.navy));
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Adds two pixels of extra space per line and keeps the line-height multiplier at 1.
        tv.setLineSpacing(2, 1);

        int sides = resources.getDimensionPixelSize(R.dimen.dialog_margin_left);
        int topBottom = resources.getDimensionPixelSize(R.dimen.dialog_margin);
        // The left edge uses its own dimension, while top, right and bottom share the other one.
        tv.setPadding(sides, topBottom, topBottom, topBottom);
    }

    private static Bundle buildBundleForPromptDialog(int titleId, String messageText, String posLabel, String negLabel) {
        Bundle args = buildBundleWithTitle(titleId);
        args.putString("dialogMessageText", messageText);
        args.putString("keyPosButtonLabel", posLabel);
        args.putString("keyNegButtonLabel", negLabel);
        return args;
    }

    private static Bundle buildBundleWithTitle(int titleId) {
        Bundle args = new Bundle();
        args.putInt("dialogTitleId", titleId);
        return args;
    }

    private static void showAlertDialog(Bundle args, FragmentManager fm) {
        ATAlertDialog alertDialog = new ATAlertDialog();
        // The dialogs read the bundle into fields inside setArguments, so the values are in place
        // before show.
        alertDialog.setArguments(args);
        alertDialog.show(fm);
    }

    private static void showPromptDialog(Bundle args, FragmentManager fm) {
        ATPromptDialog alertDialog = new ATPromptDialog();
        alertDialog.setArguments(args);
        alertDialog.show(fm);
    }
}
