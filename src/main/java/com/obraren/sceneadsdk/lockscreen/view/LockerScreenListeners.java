package com.obraren.sceneadsdk.lockscreen.view;

public final class LockerScreenListeners {
    /**
     * Progress events of the style 2 lock screen view.
     */
    public interface LockerScreenCallback {
        void onStart();

        void onProgress(int progress);

        void onCancel();

        void onFinish();

        void onClick();
    }
}
