package ie.telsario.android.ui.widget.forms;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ie.telsario.android.ui.BaseFragment;

/**
 * Full-screen information page: a heading and a block of text, read from the arguments
 * "keyDialogTitleText" and "keyDialogMessage". Either may be absent and is then left empty. The
 * page is left with the back button like any other launched fragment.
 */
public class InfoDialogFragment extends BaseFragment {

    private static final String KEY_TITLE = "keyDialogTitleText";
    private static final String KEY_MESSAGE = "keyDialogMessage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String title = args != null ? args.getString(KEY_TITLE) : null;
        final String message = args != null ? args.getString(KEY_MESSAGE) : null;

        final int padding = dp(16);

        final LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        final TextView titleView = new TextView(inflater.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        titleView.setText(title);
        titleView.setPadding(0, 0, 0, padding / 2);
        content.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView messageView = new TextView(inflater.getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setText(message);
        content.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setFillViewport(true);
        // Opaque, so the page it is launched over does not show through.
        final TypedValue background = new TypedValue();
        if (inflater.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            scrollView.setBackgroundColor(background.data);
        }
        scrollView.addView(content, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Swallows taps so they do not reach the page underneath.
        scrollView.setClickable(true);
        return scrollView;
    }

    private int dp(final int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
