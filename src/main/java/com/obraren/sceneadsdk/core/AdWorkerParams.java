/*
 * Carries the container that AdLoader renders into; it stays null, and show does nothing, until it
 * is set.
 */
package com.obraren.sceneadsdk.core;

import android.view.ViewGroup;

public class AdWorkerParams {
    private ViewGroup bannerContainer;

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    /** Where AdLoader.show() puts the ad. */
    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }
}
