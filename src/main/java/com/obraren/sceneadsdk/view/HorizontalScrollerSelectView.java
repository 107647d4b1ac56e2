/*
 * While enabled, takes over a horizontal move past the touch slop from its children and scrolls
 * its content with the finger. On release it compares the distance with a third of its width,
 * calls the listener for left or right, and jumps back to offset zero; a cancel also jumps back.
 * When disabled, touches behave as in a plain FrameLayout.
 */
package com.obraren.sceneadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container that, while enabled, follows a horizontal swipe; released past a third of its width
 * it tells the listener which way it went and springs back.
 */
public class HorizontalScrollerSelectView extends FrameLayout {
    private final int touchSlop;
    private boolean scrollEnabled;
    private ScrollSelectListener listener;
    private float downX;

    public HorizontalScrollerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setScrollSelectListener(ScrollSelectListener listener) {
        this.listener = listener;
    }

    public void reset() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded here because, once the move is intercepted, this view's
            // onTouchEvent never sees the ACTION_DOWN.
            downX = event.getX();
        }
        // Takes over only on a move farther than the slop, so taps still reach the children.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return super.onTouchEvent(event);
        }
        // Computed before the switch, so on ACTION_DOWN it still uses the old start point and is
        // never read.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling to minus dx moves the content with the finger: a drag of 50 to the
                // right scrolls to -50.
                scrollTo((int) -dx, 0);
                break;
            case MotionEvent.ACTION_UP:
                // For example, with width 300, a release 100 or more to the left calls
                // onLeftSelected, 100 or more to the right calls onRightSelected, and anything in
                // between calls neither.
                if (listener != null && dx <= -getWidth() / 3f) {
                    listener.onLeftSelected();
                } else if (listener != null && dx >= getWidth() / 3f) {
                    listener.onRightSelected();
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        // Takes every event while enabled, so the default FrameLayout handling is skipped.
        return true;
    }

    public interface ScrollSelectListener {
        /** Swiped left: close the ad. */
        void onLeftSelected();

        /** Swiped right: open the ad. */
        void onRightSelected();
    }
}
