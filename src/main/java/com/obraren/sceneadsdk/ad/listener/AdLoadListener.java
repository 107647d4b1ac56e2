/*
 * Gives every IAdListener callback an empty default, so an implementer overrides only the events
 * it cares about. All ten methods here do nothing.
 */
package com.obraren.sceneadsdk.ad.listener;

import com.obraren.sceneadsdk.core.IAdListener;

/**
 * An IAdListener whose methods do nothing unless overridden.
 */
public interface AdLoadListener extends IAdListener {
    @Override
    default void onAdLoaded() {
    }

    /**
     * The message is dropped unless overridden; AdLoader builds it as the error code, a dash, then
     * the SDK's error text.
     */
    @Override
    default void onAdFailed(String message) {
    }

    @Override
    default void onAdShowed() {
    }

    @Override
    default void onAdClicked() {
    }

    @Override
    default void onAdClosed() {
    }

    @Override
    default void onAdShowFailed() {
    }

    @Override
    default void onVideoFinish() {
    }

    @Override
    default void onStimulateSuccess() {
    }

    @Override
    default void onRewardFinish() {
    }

    @Override
    default void onSkippedVideo() {
    }
}
