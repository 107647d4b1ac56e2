package com.obraren.sceneadsdk.core;

/**
 * What happens to an ad that AdLoader loads.
 */
public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String message);

    void onAdShowed();

    void onAdClicked();

    void onAdClosed();

    void onAdShowFailed();

    void onVideoFinish();

    void onStimulateSuccess();

    void onRewardFinish();

    void onSkippedVideo();
}
