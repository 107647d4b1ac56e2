/*
 * Posted by ScrollEndListener after a vertical exit; when run, it animates the vertical scroll
 * back to zero without exiting.
 */
package com.obraren.sceneadsdk.lockscreen;

class ResetSlideRunnable implements Runnable {
    final ScrollEndListener scrollEndListener;

    ResetSlideRunnable(ScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }


    @Override
    public void run() {
        scrollEndListener.outerView.animateVerticalSlide(
                scrollEndListener.targetView, 0, false, false);
    }
}
