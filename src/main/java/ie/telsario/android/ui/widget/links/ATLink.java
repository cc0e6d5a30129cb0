package ie.telsario.android.ui.widget.links;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text shown as a link: always underlined, in whatever colour the layout gives it. The owner sets
 * the text and the click listener.
 */
public class ATLink extends AppCompatTextView {

    public ATLink(Context context) {
        this(context, null);
    }

    public ATLink(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ATLink(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
