/*
 * Inflates the SDK's native ad layout once, in the constructor, and fills it from a NativeAd in
 * bindAd: the texts, the icon and first image through Universal Image Loader, and a close handler.
 * The caller then takes the view from getAdView and adds it to a container itself, as
 * AdLoader.show does.
 */
package com.obraren.sceneadsdk.ad.view.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.core.IAdListener;

import java.util.List;

/**
 * Renders a native ad into the SDK's ad view: icon, title, description, image, button and close.
 */
public class NativeAdViewBinder {
    private final ViewGroup adView;

    public NativeAdViewBinder(Context context, ViewGroup parent) {
        // The parent only supplies layout params; passing false for attach leaves adding the view
        // to the caller.
        adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.sceneadsdk_native_ad_view, parent, false);
    }

    public void bindAd(NativeAd<?> ad) {
        ((TextView) adView.findViewById(R.id.tv_ad_title)).setText(ad.getTitle());
        ((TextView) adView.findViewById(R.id.tv_ad_des)).setText(ad.getDescription());
        TextView button = adView.findViewById(R.id.tv_ad_btn);
        button.setText(ad.getBtnText());
        showImage(adView.findViewById(R.id.iv_ad_icon), ad.getIconUrl());
        List<String> images = ad.getImageUrlList();
        // Only the first URL is used; an empty list passes null, which showImage skips, so the
        // placeholder stays.
        showImage(adView.findViewById(R.id.iv_ad_image), images.isEmpty() ? null : images.get(0));

        adView.findViewById(R.id.iv_ad_close).setOnClickListener(v -> {
            // The listener is read when the close is tapped, not when binding; if it is null, the
            // tap does nothing.
            IAdListener listener = ad.getAdListener();
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        // The ad gets the view and its button last, after every child has been filled.
        ad.registerView(adView, button);
    }

    /** An empty URL leaves the placeholder. */
    private static void showImage(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, view);
        }
    }

    public View getAdView() {
        return adView;
    }
}
