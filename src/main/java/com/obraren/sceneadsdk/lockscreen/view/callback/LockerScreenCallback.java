package com.obraren.sceneadsdk.lockscreen.view.callback;

/**
 * Page and ad events of the style 1 lock screen view.
 */
public interface LockerScreenCallback {
    void onAdTouchIdle();

    void onPageShown();

    void onPageHidden();

    void onClick();

    void onAdProgress(int progress);
}
