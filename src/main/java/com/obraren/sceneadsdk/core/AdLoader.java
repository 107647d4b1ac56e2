/*
 * Requests one native ad for a position through the ad SDK's NativeUnifiedAD. It wraps the first
 * result in a GDTNativeAd2 that carries a random request ID, and renders it with
 * NativeAdViewBinder into the container from AdWorkerParams. Call load, wait for onAdLoaded, then
 * call show; calling show earlier does nothing. destroy marks the loader so that late SDK
 * callbacks are ignored, and unregisters the ad's view.
 */
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.obraren.sceneadsdk.ad.data.result.GDTNativeAd2;
import com.obraren.sceneadsdk.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.ad.view.style.NativeAdViewBinder;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.UUID;

/**
 * Loads the ad of one position through the ad SDK and shows it in the params' banner container.
 */
public class AdLoader {
    private final Activity activity;
    private final String position;
    private final AdWorkerParams params;
    /**
     * Not final: setAdListener may replace it, and the load callbacks read the field when they
     * fire, not when load was called.
     */
    private IAdListener listener;
    private NativeAd<?> nativeAd;
    private boolean destroyed;

    public AdLoader(Activity activity, String position, AdWorkerParams params) {
        this(activity, position, params, null);
    }

    public AdLoader(Activity activity, String position, AdWorkerParams params, IAdListener listener) {
        this.activity = activity;
        this.position = position;
        this.params = params;
        this.listener = listener;
    }

    public void setAdListener(IAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // A new ID on each load call, kept in that load's ad wrapper.
        final String requestId = UUID.randomUUID().toString();
        new NativeUnifiedAD(activity, position, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // A load that returns after destroy is dropped, so no ad is kept or reported.
                if (destroyed) {
                    return;
                }
                // Only the first ad in the list is wrapped; any later ones are ignored.
                nativeAd = new GDTNativeAd2(ads.get(0), position, null, requestId, listener);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (!destroyed && listener != null) {
                    // For example, error code 12 with message "x" is reported as "12-x".
                    listener.onAdFailed(adError.getErrorCode() + "-" + adError.getErrorMsg());
                }
            }
        }).loadData(1);
    }

    /** Renders the loaded ad into the banner container. */
    public void show() {
        ViewGroup container = params.getBannerContainer();
        if (nativeAd == null || container == null) {
            return;
        }
        NativeAdViewBinder binder = new NativeAdViewBinder(activity, container);
        binder.bindAd(nativeAd);
        container.removeAllViews();
        container.addView(binder.getAdView());
    }

    public NativeAd<?> getNativeAd() {
        return nativeAd;
    }

    public void destroy() {
        // Set before unregistering, so a load still in flight is ignored when it returns.
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.unRegisterView();
            nativeAd = null;
        }
    }
}
