package ie.telsario.android.ui.drawers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The app's drawer layout, as declared in the dealer stock page layout. It behaves as a plain
 * DrawerLayout; the activity wires the drawer toggle and opens and closes the right drawer.
 */
public class ATDrawerLayout extends DrawerLayout {

    public ATDrawerLayout(Context context) {
        super(context);
    }

    public ATDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
