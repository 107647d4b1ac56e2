/*
 * Listens to animateVerticalSlide and keeps the view's touchState in step with the animation. When
 * a vertical slide ends, it either slides the lock screen out and schedules a return to zero, or
 * bounces the view back after a tap.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.view.View;
import android.view.animation.Animation;

class ScrollEndListener implements Animation.AnimationListener {
    final LockerScreenOutsideSdkView outerView;
    final boolean exitOnEnd;
    final View targetView;
    final boolean resetOnEnd;

    ScrollEndListener(LockerScreenOutsideSdkView outerView, boolean exitOnEnd, View targetView, boolean resetOnEnd) {
        this.outerView = outerView;
        this.exitOnEnd = exitOnEnd;
        this.targetView = targetView;
        this.resetOnEnd = resetOnEnd;
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // 动画中
        outerView.touchState = LockerScreenOutsideSdkView.STATE_ANIMATING;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 空闲
        outerView.touchState = LockerScreenOutsideSdkView.STATE_IDLE;
        // On an exit the phone-call flag takes precedence over camera if both are set; the delayed
        // reset is posted even when no listener is attached.
        if (exitOnEnd) {
            if (outerView.lockerScreenListener != null) {
                if (outerView.phoneCallPressed) {
                    outerView.lockerScreenListener.slideLockScreenOutFromLeft();
                } else if (outerView.takePhotoPressed) {
                    outerView.lockerScreenListener.slideLockScreenOutFromRight();
                }
            }
            // 延迟500ms,恢复状态
            outerView.postDelayed(new ResetSlideRunnable(this), LockerScreenOutsideSdkView.EXIT_DELAY_MS);
        }
        // Set only for the tap bounce, so the view returns to zero as soon as it reaches
        // clickMoveDistance.
        if (resetOnEnd) {
            outerView.animateVerticalSlide(targetView, 0, false, false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
