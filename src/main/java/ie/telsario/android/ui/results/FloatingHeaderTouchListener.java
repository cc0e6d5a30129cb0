/*
 * Hides and shows a floating sort header as the user drags over a list, by watching raw touch
 * events without consuming them. Each ACTION_DOWN resets the tracking, and each ACTION_MOVE goes
 * through setVariables, which adds up how far the finger has moved in one direction and restarts
 * the count when the direction flips. Once that distance passes a threshold taken from the grid's
 * top padding dimension, dragging down slides the header in and dragging up slides it out, with a
 * padding view toggled alongside. The hidden flag is the state that reset and isHidden expose to
 * callers.
 */
package ie.telsario.android.ui.results;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import ie.telsario.android.ui.sort.SortOptionView;

import merlin.search.android.R;

public class FloatingHeaderTouchListener implements View.OnTouchListener {

    private enum Direction {
        UP, DOWN
    }

    private final SortOptionView header;
    private final View padding;
    private final AbsListView listView;
    /**
     * Pixel threshold of travel in one direction before the header reacts, read from
     * results_grid_top_padding.
     */
    private final int yBuffer;
    private final Animation slideUpAnimation;
    private final Animation slideDownAnimation;

    /**
     * Distance moved since the last direction change or reset; e.g. with yBuffer 48, downward
     * moves of 30 then 25 pixels reach 55 and trigger the header.
     */
    private float yDistance;
    /**
     * A value of -1 marks that the next move only seeds the position without adding distance.
     */
    private float lastY;
    /**
     * Null until the first move that changes y; ACTION_DOWN does not clear it.
     */
    private Direction direction;
    private boolean hidden;

    public FloatingHeaderTouchListener(final Context context, SortOptionView header, View padding, final AbsListView listView) {
        this.header = header;
        this.padding = padding;
        this.listView = listView;

        yBuffer = context.getResources().getDimensionPixelSize(R.dimen.results_grid_top_padding);

        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handleEvent(event);

        // Don't consume the event, so the list keeps handling it
        return false;
    }

    private void handleEvent(MotionEvent event) {
        // Other actions, such as ACTION_UP, leave the state untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDistance = 0f;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                setVariables(y);

                if (yDistance > yBuffer) {
                    // Finger moving down the screen, which scrolls the list toward its top.
                    if (lastY < y) {
                        // The animation check stops a second slide-down from restarting one that
                        // is still running.
                        if (hidden && isNotAnimatingIn()) {
                            // The header is clickable only while shown; it is made unclickable
                            // when it slides out.
                            header.setClickable(true);
                            header.startAnimation(slideDownAnimation);
                            hidden = false;
                        }

                        if (isOnTop() && padding.getVisibility() == View.GONE) {
                            padding.setVisibility(View.VISIBLE);
                            yDistance = 0f;
                            // Setting y to -1 makes lastY -1 below, so the next move starts a
                            // fresh measurement from its own position.
                            y = -1f;
                        }
                    } else if (lastY > y) {
                        if (!hidden && isNotAnimatingOut()) {
                            header.setClickable(false);
                            header.startAnimation(slideUpAnimation);
                            hidden = true;
                        }

                        if (padding.getVisibility() == View.VISIBLE) {
                            padding.setVisibility(View.GONE);
                            yDistance = 0f;
                            y = -1f;
                        }
                    }
                }

                lastY = y;
                break;
        }
    }

    private void setVariables(float y) {
        // After a reset to -1 the direction checks below see no change, since lastY now equals y.
        if (lastY == -1) {
            lastY = y;
        } else {
            yDistance += calculateAbsoluteDistance(y);
        }

        if (y > lastY) {
            // Going down
            if (direction == Direction.UP) {
                // On a reversal the accumulated distance is dropped and only this step counts;
                // e.g. 40 pixels down then 5 up gives 5.
                yDistance = calculateAbsoluteDistance(y);
            }

            direction = Direction.DOWN;
        } else if (y < lastY) {
            // Going up
            if (direction == Direction.DOWN) {
                yDistance = calculateAbsoluteDistance(y);
            }

            direction = Direction.UP;
        }
    }

    private float calculateAbsoluteDistance(final float y) {
        return Math.abs(y - lastY);
    }

    private boolean isNotAnimatingIn() {
        // True when nothing is running, or when the running animation is the slide-up.
        return isNotAnimating() || header.getAnimation() != slideDownAnimation;
    }

    private boolean isNotAnimatingOut() {
        return isNotAnimating() || header.getAnimation() != slideUpAnimation;
    }

    private boolean isNotAnimating() {
        return header.getAnimation() == null || header.getAnimation().hasEnded();
    }

    private boolean isOnTop() {
        // True only when the first item is at position 0 and its top edge sits at the list's top;
        // an empty list is never on top.
        return listView.getChildCount() > 0 &&
                listView.getChildAt(0).getTop() == 0 &&
                listView.getFirstVisiblePosition() == 0;
    }

    /**
     * Shows the padding (when one was given) and the header with no animation, and clears the
     * hidden flag.
     */
    public void reset() {
        if (padding != null) {
            padding.setVisibility(View.VISIBLE);
        }

        header.clearAnimation();
        header.setClickable(true);
        hidden = false;
    }

    public boolean isHidden() {
        return hidden;
    }
}
