package com.obraren.sceneadsdk.ad.data.result;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.core.IAdListener;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.util.graphics.PxUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventTracker;

/**
 * @Description 广点通原生广告数据, 对应{@link NativeUnifiedADData}
 */
public class GDTNativeAd2 extends NativeAd<NativeUnifiedADData> {
    /**
     * 15 dp converted to pixels once, when the class loads.
     */
    private static final int CLICK_AREA_PX = PxUtils.dip2px(15);

    private final String slotId;
    private final String adId;
    private final String requestId;

    public GDTNativeAd2(NativeUnifiedADData data, String slotId, String adId, String requestId, IAdListener listener) {
        super(data, listener);

        this.slotId = slotId;
        this.adId = adId;
        this.requestId = requestId;
    }

    @Override
    public void doRegister(@NonNull ViewGroup adContainer, @NonNull View clickView) {
        // Returns without registering anything if the container is null.
        if(adContainer == null){
            return;
        }

        Context context = adContainer.getContext();

        // 点击区域
        View clickArea = new View(context);

        NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
        // Each call appends a new full-size NativeAdContainer to adContainer.
        adContainer.addView(nativeAdContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        List<View> clickList = new ArrayList<>();
        clickList.add(clickArea);
        // A 15 dp square is the only view handed to the SDK as clickable. The app's clickView
        // reaches the SDK only through it.
        nativeAdContainer.addView(clickArea, CLICK_AREA_PX, CLICK_AREA_PX);

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Forwards the tap to the registered click area so the SDK handles it as an ad
                // click.
                clickArea.performClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mNativeAdObj.bindAdToView(context, nativeAdContainer, null, clickList);

        mNativeAdObj.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                notifyAdShow();
            }

            @Override
            public void onADClicked() {
                notifyAdClick();
            }

            @Override
            public void onADError(AdError adError) {
                // For example, code 5004 with message "no ad" gives "5004-GDTNativeAd onADError:
                // no ad".
                String errorMsg = adError.getErrorCode() + "-GDTNativeAd onADError: " + adError.getErrorMsg();

                // 埋点上报请求失败
                EventTracker.getInstance(SceneAdSdk.getApplication())
                        .reportAdEvent(1, slotId, adId, requestId, errorMsg);
            }

            @Override
            public void onADStatusChanged() {

            }
        });
    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDesc();
    }

    @Override
    public String getIconUrl() {
        return mNativeAdObj.getIconUrl();
    }

    @Override
    public String getBtnText() {
        // Always the fixed default text. The SDK object's button text is never used.
        return DEFAULT_BTN_TEXT;
    }

    @Override
    public List<String> getImageUrlList() {
        // Built once and cached. If the image list is null or empty, the single image URL is used
        // instead, even when it is null.
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            List<String> imgList = mNativeAdObj.getImgList();
            if (imgList != null && !imgList.isEmpty()) {
                mImageUrlList.addAll(imgList);
            } else {
                mImageUrlList.add(mNativeAdObj.getImgUrl());
            }
        }
        return mImageUrlList;
    }

    @Override
    public String getSourceType() {
        return "GDT";
    }

    @Override
    public boolean isIsApp() {
        return mNativeAdObj.isAppAd();
    }

    @Override
    public void unRegisterView() {
        if (mNativeAdObj != null) {
            // Also called by the detach binding set up in registerView().
            mNativeAdObj.destroy();
        }
    }

    @Override
    public int getAdTag() {
        // 0 means no tag drawable.
        return 0;
    }

    @Override
    public View getAdvancedView() {
        return null;
    }
}
