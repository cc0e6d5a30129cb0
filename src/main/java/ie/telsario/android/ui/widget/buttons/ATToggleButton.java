package ie.telsario.android.ui.widget.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import merlin.search.android.R;

/**
 * Two-position slider switch. Callers read LEFT as "on" (or the first of two choices) and RIGHT as
 * "off". The labels come from android:textOn (left) and android:textOff (right), defaulting to
 * "ON" and "OFF".
 *
 * toggleButton sets the position quietly, so binding a row never reports a change. Only a tap,
 * once initialise has given a listener, flips the position and tells the listener. Without a
 * listener the switch is not clickable, so taps fall through to the row that holds it.
 */
public class ATToggleButton extends LinearLayout {

    public enum TogglePosition {
        LEFT, RIGHT
    }

    public interface OnToggleListener {
        /**
         * @param position the position the switch has just moved to
         */
        void onToggle(TogglePosition position);
    }

    private TextView leftLabel;
    private TextView rightLabel;
    private TogglePosition togglePosition = TogglePosition.LEFT;
    private OnToggleListener onToggleListener;

    public ATToggleButton(Context context) {
        this(context, null);
    }

    public ATToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        CharSequence leftText = null;
        CharSequence rightText = null;
        if (attrs != null) {
            // Ascending attribute ids, as obtainStyledAttributes requires.
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.textOn, android.R.attr.textOff});
            leftText = a.getText(0);
            rightText = a.getText(1);
            a.recycle();
        }
        leftLabel = createLabel(leftText != null ? leftText : "ON");
        rightLabel = createLabel(rightText != null ? rightText : "OFF");
        addView(leftLabel);
        addView(rightLabel);
        updateLabels();
    }

    /**
     * Sets the listener told about each tap. Passing a new listener replaces the previous one, so
     * a recycled row acts for whatever it shows now.
     */
    public void initialise(final OnToggleListener listener) {
        onToggleListener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton(togglePosition == TogglePosition.LEFT ? TogglePosition.RIGHT : TogglePosition.LEFT);
                if (onToggleListener != null) {
                    onToggleListener.onToggle(togglePosition);
                }
            }
        });
    }

    /**
     * Moves the switch to the given position without telling the listener.
     */
    public void toggleButton(final TogglePosition position) {
        togglePosition = position;
        updateLabels();
    }

    public TogglePosition getTogglePosition() {
        return togglePosition;
    }

    private TextView createLabel(final CharSequence text) {
        final TextView label = new TextView(getContext());
        final int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        final int verticalPadding = horizontalPadding / 2;
        label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    /**
     * The label of the current position is filled and bold; the other is plain.
     */
    private void updateLabels() {
        final int selectedColour = ContextCompat.getColor(getContext(), R.color.primary);
        styleLabel(leftLabel, togglePosition == TogglePosition.LEFT, selectedColour);
        styleLabel(rightLabel, togglePosition == TogglePosition.RIGHT, selectedColour);
    }

    private static void styleLabel(final TextView label, final boolean selected, final int selectedColour) {
        label.setSelected(selected);
        label.setBackgroundColor(selected ? selectedColour : Color.TRANSPARENT);
        label.setTextColor(selected ? Color.WHITE : selectedColour);
        label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
