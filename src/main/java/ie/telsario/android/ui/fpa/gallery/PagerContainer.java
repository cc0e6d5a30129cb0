package ie.telsario.android.ui.fpa.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Frame around a gallery ViewPager. The pager is the first child of the layout, or one is made to
 * fill the frame when the layout gives none. Callers reach it through getViewPager and set the
 * adapter and page listeners on it directly.
 *
 * Children are not clipped, so neighbouring pages can show beside a pager narrower than the frame.
 * Touches on those uncovered edges are passed on to the pager, and the frame is redrawn while a
 * page scrolls so the pages drawn outside the pager move with it.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private boolean needsRedraw;
    private float touchOffsetX;
    private float touchOffsetY;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getViewPager();
    }

    public ViewPager getViewPager() {
        if (viewPager == null) {
            final View child = getChildCount() > 0 ? getChildAt(0) : null;
            if (child instanceof ViewPager) {
                viewPager = (ViewPager) child;
            } else {
                viewPager = new ViewPager(getContext());
                addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            viewPager.addOnPageChangeListener(this);
        }
        return viewPager;
    }

    /**
     * Only touches outside the pager reach here. Each gesture is moved so it starts at the
     * pager's centre, in the pager's own coordinates, keeping the finger's movement.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final ViewPager pager = getViewPager();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOffsetX = pager.getWidth() / 2f - ev.getX();
            touchOffsetY = pager.getHeight() / 2f - ev.getY();
        }
        ev.offsetLocation(touchOffsetX, touchOffsetY);
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (needsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Pages drawn outside the pager change with the selection too.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        needsRedraw = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
