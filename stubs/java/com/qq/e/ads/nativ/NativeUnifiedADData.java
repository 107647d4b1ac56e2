// Stand-in for the ad SDK's native ad (not served here). It holds one ad of the data file,
// reports exposure when the bound container shows and a click when a registered click view is
// clicked, and logs each click under its tag; an ad listed with an "error" reports that error on
// a click instead.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The text getters read one field of the ad's JSON and give null where it is absent. Exposure is
 * reported once, on the first pre-draw with the container shown and a listener set. After destroy,
 * neither exposure nor clicks reach the listener.
 */
public class NativeUnifiedADData {
    public static final String TAG = "NativeUnifiedADData";
    private final JSONObject ad;
    private NativeADEventListener listener;
    private boolean exposed;
    private boolean destroyed;

    NativeUnifiedADData(JSONObject ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.optString("title", null);
    }

    public String getDesc() {
        return ad.optString("desc", null);
    }

    public String getIconUrl() {
        return ad.optString("iconUrl", null);
    }

    public String getImgUrl() {
        return ad.optString("imgUrl", null);
    }

    public List<String> getImgList() {
        JSONArray images = ad.optJSONArray("imgList");
        if (images == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            list.add(images.optString(i));
        }
        return list;
    }

    public boolean isAppAd() {
        return ad.optBoolean("isApp");
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews) {
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!exposed && !destroyed && container.isShown() && listener != null) {
                    exposed = true;
                    listener.onADExposed();
                }
                return true;
            }
        });
        for (View view : clickViews) {
            view.setOnClickListener(v -> onClick());
        }
    }

    private void onClick() {
        if (destroyed || listener == null) {
            return;
        }
        Log.i(TAG, "clicked " + getTitle());
        JSONObject error = ad.optJSONObject("error");
        if (error != null) {
            listener.onADError(new AdError(error.optInt("code"), error.optString("msg")));
        } else {
            listener.onADClicked();
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
