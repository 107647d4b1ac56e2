/*
 * Connects an H5 page in a WebView to the shared AppOfferManager. The page's calls arrive at
 * filterApp, initStatisticsParam and appAction, which turn the JSON into manager calls; download
 * and install actions first ask for a storage permission. The instance also observes the manager,
 * and onChanged forwards each event array to the page's onNotifyWebMessage function. Observation
 * starts on the UI thread during construction and ends in destroy.
 */
package com.obraren.sceneadsdk.web.appOffer;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Observer;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.log.LogUtils;
import com.obraren.sceneadsdk.web.BaseWebInterface;
import com.obraren.sceneadsdk.web.WebParams;
import com.obraren.sceneadsdk.web.WebUtils;
import com.obraren.sceneadsdk.web.appOffer.permission.PermissionRequestActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppOfferInfo;
import unnamed.AppUtils;
import unnamed.HandlerUtils;
import unnamed.MarketUtils;

import wendu.dsbridge.DWebView;

public class AppOfferInterface extends BaseWebInterface implements Observer<Object[]> {

    private static final String TAG = "AppOfferInterface";

    private AppOfferManager manager;

    public AppOfferInterface(Context context, WebView webView, WebParams params) {
        super(context, webView, params);

        manager = AppOfferManager.getInstance(context);

        // Posted to the UI thread, so registration does not run on the constructing thread.
        HandlerUtils.runInUIThread(() -> {
            manager.observeForever(this);
        });
    }

    /**
     * Stops observing and drops the manager before the base class tears down.
     */
    @Override
    public void destroy() {
        if (manager != null) {
            manager.removeObserver(this);
            manager = null;
        }

        super.destroy();
    }

    /**
     * 过滤提供可下载的应用列表
     */
    public void filterApp(JSONObject object) {

        LogUtils.logd(TAG, "filterApp");

        if (object == null) {
            return;
        }

        JSONArray apps = object.optJSONArray("app");

        if (apps == null) return;

        List<AppOfferInfo> offerList = new ArrayList<>(apps.length());

        for (int i = 0; i < apps.length(); i++) {

            JSONObject json = apps.optJSONObject(i);

            if (json == null) continue;

            AppOfferInfo app = new AppOfferInfo();
            app.setPackageName(json.optString("packName"));
            app.setDownPrdId(json.optString("down_prd_id"));
            app.setSourceActivity(json.optString("source_activity"));
            app.setDownloadUrl(json.optString("url"));

            offerList.add(app);
        }

        this.manager.buildOfferList(offerList);
    }

    /**
     * 初始化统计参数
     */
    public void initStatisticsParam(JSONObject object) {

        LogUtils.logd(TAG, "initStatistics");

        if (object == null) return;

        String param = object.optString("param");

        if (TextUtils.isEmpty(param)) return;

        this.manager.setStatisticsParam(param);
    }

    /**
     * 处理h5发来的应用操作
     * object:{"action":"action", "packName":"packName"}
     */
    public void appAction(JSONObject object) {

        LogUtils.logd(TAG, "appAction");

        if (object == null) {
            return;
        }

        final String action = object.optString("action");

        if (action == null) {
            return;
        }

        switch (action) {
            // Opens the app settings screen through the manager.
            case "action_request_permissions":
                manager.openAppSettings();
                break;
            // Needs both packName and url and write permission. If marketOption names a market or
            // store and opening it succeeds, the download is recorded with mode 1 and nothing else
            // runs; if opening throws, control falls through to a direct download with mode 0.
            case "action_download_start": {
                final String url = object.optString("url");
                final String pkgName = object.optString("packName");

                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(url)) {
                    PermissionRequestActivity.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, (results, showBtn) -> {
                        if (results) {
                            String openMarket = object.optString("marketOption");
                            if (MarketUtils.isAppMarketOption(openMarket)) {
                                try {
                                    AppUtils.openAppMarket(mContext, pkgName);
                                    manager.beginDownload(pkgName, 1);
                                    return;
                                } catch (Exception e) {
                                    LogUtils.loge(TAG, e);
                                }
                            } else if (MarketUtils.isAppStoreOption(openMarket, true)) {
                                try {
                                    MarketUtils.openAppStore(mContext, pkgName);
                                    manager.beginDownload(pkgName, 1);
                                    return;
                                } catch (Exception e) {
                                    LogUtils.loge(TAG, e);
                                }
                            }

                            manager.beginDownload(pkgName, 0);
                            manager.startDownload(url, pkgName);
                        } else {
                            // When permission is denied, the page gets "denied_again" if showBtn
                            // is true, otherwise "denied_init".
                            this.onChanged(new Object[]{showBtn ? "denied_again" : "denied_init"});
                        }
                    });
                }
            }
            break;
            case "action_download_stop": {
                String pkgName = object.optString("packName");
                if (!TextUtils.isEmpty(pkgName)) {
                    manager.cancelDownload(pkgName);
                }
            }
            break;
            // Needs read permission before the manager checks the downloaded file and requests
            // installation.
            case "action_install_app": {
                String pkgName = object.optString("packName");
                if (!TextUtils.isEmpty(pkgName)) {
                    PermissionRequestActivity.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, (results, showBtn) -> {
                        if (results) {
                            this.manager.checkAndRequestDownload(pkgName);
                        } else {
                            this.onChanged(new Object[]{showBtn ? "denied_again" : "denied_init"});
                        }

                    });
                }
            }
            break;
            // Opening an app is passed to the manager's notifyDownloadState.
            case "action_open_app": {
                String pkgName = object.optString("packName");
                if (!TextUtils.isEmpty(pkgName)) {
                    manager.notifyDownloadState(pkgName);
                }
            }
            break;
        }
    }

    /**
     * Called by the manager for each event; the array is turned into an onNotifyWebMessage call,
     * and dropped if the WebView is already gone.
     */
    @Override
    public void onChanged(Object[] objects) {

        // Debug builds log the whole event array before it is sent.
        if (SceneAdSdk.isDebug()) {
            StringBuilder builder = new StringBuilder("回调h5");
            for (Object object : objects) {
                builder.append(", ").append(object);
            }
            LogUtils.logd(TAG, builder.toString());
        }

        DWebView webView = (DWebView) webViewReference.get();
        if (webView == null) {
            return;
        }

        WebUtils.evaluateScript(webView, WebUtils.buildCallScript("javascript:onNotifyWebMessage()", objects));
    }
}
