package com.obraren.sceneadsdk.ad.data.result;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.IAdListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewDetachBinder;

/**
 * @Description 原生广告数据基础类。
 * 主要描述原生广告数据中间层，不同渠道个性化对接，再转换为该类，UI上只依赖该类。
 * 渠道的个性化对接包括获取广告数据和注册对应渠道的广告实现
 */
public abstract class NativeAd<T> {
    static final String DEFAULT_BTN_TEXT = "查看详情";

    protected T mNativeAdObj;

    private IAdListener mAdListener;
    /**
     * Cache for getImageUrlList(), filled lazily by subclasses.
     */
    List<String> mImageUrlList;

    public NativeAd(T obj, @Nullable IAdListener adListener) {
        mNativeAdObj = obj;

        this.mAdListener = adListener;
    }

    @Nullable
    public IAdListener getAdListener() {
        return mAdListener;
    }

    protected int getRenderTagKey(){
        return R.id.tag_native_render;
    }

    //**********广告事件******************

    void notifyAdClick() {
        // The listener may be null, in which case events are dropped.
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }

    void notifyAdShow() {
        if (mAdListener != null) {
            mAdListener.onAdShowed();
        }
    }

    //**********注册-解注册******************

    /**
     * 注册视图
     * <p>
     * adContainerView 渠道SDK的容器
     * <p>
     * clickView 注册到该点击视图
     * <p>
     * 不同渠道的逻辑，抽成各自的实现
     *
     * @param adContainer 广告的容器，允许addView
     * @param clickView   点击的View
     */
    public void registerView(@NonNull ViewGroup adContainer, @NonNull View clickView) {
        // The detach binding is added even when doRegister() returns early.
        doRegister(adContainer, clickView);

        // 监听移除，自动解绑
        ViewDetachBinder.bind(adContainer, this::unRegisterView);
    }

    /**
     * 不同渠道的逻辑，抽成各自的实现
     * @param adContainer 广告的容器，允许addView
     * @param clickView   点击的View
     */
    protected abstract void doRegister(@NonNull ViewGroup adContainer,@NonNull View clickView);

    /**
     * 解注册视图
     */
    public abstract void unRegisterView();

    //**********获取属性******************

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getBtnText();

    public abstract String getSourceType();

    public abstract List<String> getImageUrlList();

    public abstract boolean isIsApp();

    /**
     * Default is null, meaning no tag URL. Subclasses override when their channel has one.
     */
    public String getAdTagUrl() {
        return null;
    }

    @DrawableRes
    public abstract int getAdTag();

    /**
     * 获取高级广告的视图
     * @return View
     */
    public abstract View getAdvancedView();

    public JSONObject toJSONData() {
        JSONObject jsonObject = new JSONObject();
        // With org.json, putting a null value removes the key, so missing fields are omitted. On
        // JSONException the fields put so far are returned.
        try {
            jsonObject.put("title", getTitle());
            jsonObject.put("description", getDescription());
            jsonObject.put("iconUrl", getIconUrl());
            List<String> imageUrlList = getImageUrlList();
            jsonObject.put("imageUrlList", imageUrlList == null ? null : new JSONArray(imageUrlList));
            jsonObject.put("btnText", getBtnText());
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    public String getPackageName() {
        return null;
    }

    public String getDownloadUrl() {
        return null;
    }

    /**
     * 放置AdTag的ParentView，默认没有
     */
    protected ViewGroup getAdTagVG(ViewGroup parent) {
        // Null means there is no parent view for the ad tag.
        return null;
    }
}
