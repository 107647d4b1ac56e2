/*
 * Declares a one-method listener for the end of the splash countdown.
 */
package com.obraren.main.view;

/**
 * The splash's countdown.
 */
public final class SplashCountTimeView {
    public interface OnCountdownFinishListener {
        void onCountdownFinish();
    }
}
