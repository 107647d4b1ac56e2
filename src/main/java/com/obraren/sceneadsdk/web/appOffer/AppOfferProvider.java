/*
 * Offers one app natively, outside any web page, using the same AppOfferManager as the H5 bridge.
 * init fetches the config; download picks an offer and either opens it if installed, sends the
 * user to a market or store, installs a finished download, or starts a direct download. A download
 * requested before any config has arrived sets mNeedDownload and triggers loadInfo, whose response
 * then runs the download once. The instance also observes the manager and, on "download_finish",
 * asks for read permission and has the manager install the package.
 */
package com.obraren.sceneadsdk.web.appOffer;

import android.Manifest;
import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.log.LogUtils;
import com.obraren.sceneadsdk.web.appOffer.permission.PermissionRequestActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppOfferInfo;
import unnamed.AppUtils;
import unnamed.HandlerUtils;
import unnamed.MarketUtils;
import unnamed.ToastUtils;

/**
 * local offer provider
 *
 */
public final class AppOfferProvider implements Observer<Object[]> {


    /**
     * Lazily created by getInstance with double-checked locking.
     */
    private static volatile AppOfferProvider sIns;

    private final AppOfferManager mManager;
    /**
     * Set when download is asked for before a config exists; the first stored config clears it and
     * runs the pending download.
     */
    private boolean mNeedDownload;
    /**
     * The first config received; later responses are ignored, so the offer list does not change
     * once set.
     */
    private AppOfferConfig mConfig;

    private AppOfferProvider() {
        mNeedDownload = false;
        mManager = AppOfferManager.getInstance(SceneAdSdk.getApplication());

        HandlerUtils.runInUIThread(() -> {
            mManager.observeForever(AppOfferProvider.this);
        });
    }

    static AppOfferProvider getInstance() {

        if (sIns == null) {
            synchronized (AppOfferProvider.class) {
                if (sIns == null) {
                    sIns = new AppOfferProvider();
                }
            }
        }

        return sIns;
    }

    public static void init() {
        getInstance().loadInfo();
    }


    public static void download() {
        getInstance().nativeDownload(true);
    }

    /**
     * Each call sends a new request, but only the first response is stored. The pending download
     * runs with needInit false, so a config without a usable offer cannot start another load.
     */
    void loadInfo() {

        Application application = SceneAdSdk.getApplication();

        new AppOfferConfigRequest(application)
                .newRequest()
                .setOnLoadedListener(new Response.Listener<AppOfferConfig>() {
                    @Override
                    public void onResponse(AppOfferConfig config) {
                        if (mConfig != null) return;

                        mConfig = config;

                        if (mNeedDownload) {
                            mNeedDownload = false;

                            nativeDownload(false);
                        }
                    }
                })
                .send();
    }


    /**
     * needInit is true only from the public download entry, allowing one deferred load when no
     * offer is available yet.
     */
    void nativeDownload(boolean needInit) {
        AppOfferInfo appOfferInfo = getInfo();

        if (appOfferInfo == null) {
            if (needInit) {
                mNeedDownload = true;

                loadInfo();
            }
            return;
        }

        String packageName = appOfferInfo.getPackageName();

        Application application = SceneAdSdk.getApplication();

        // Installed apps are opened and reported as "dis_app_open" without asking for permission.
        if (AppUtils.isAppInstalled(application, packageName)) {
            openApp(packageName);
            mManager.reportOfferEvent("dis_app_open", appOfferInfo);
            return;
        }

        // A denied write permission ends the flow silently.
        PermissionRequestActivity.requestPermissions(application,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, (results, showBtn) -> {
                    if (!results) {
                        return;
                    }

                    download(appOfferInfo);
                });
    }

    private void openApp(String packageName) {
        mManager.notifyDownloadState(packageName);
    }

    /**
     * The market branch records mode 1 before opening, and the store branch after it. So if the
     * market fails to open, beginDownload is called again with mode 0 in the fall-through. A
     * successful open returns after a toast.
     */
    private void download(AppOfferInfo appOfferInfo) {
        String pkgName = appOfferInfo.getPackageName();
        String openMarket = appOfferInfo.getManufacturerDirect();
        Application application = SceneAdSdk.getApplication();

        if (MarketUtils.isAppMarketOption(openMarket)) {
            try {
                mManager.beginDownload(pkgName, 1);
                AppUtils.openAppMarket(application, pkgName);

                ToastUtils.showToast(application, "请在应用市场下载");
                return;
            } catch (Exception e) {
                LogUtils.loge("AppOfferView", e);
            }
        } else if (MarketUtils.isAppStoreOption(openMarket, true)) {
            try {
                MarketUtils.openAppStore(application, pkgName);
                mManager.beginDownload(pkgName, 1);

                ToastUtils.showToast(application, "请在应用宝下载");
                return;
            } catch (Exception e) {
                LogUtils.loge("AppOfferView", e);
            }
        }

        String state = appOfferInfo.getState();

        // An already finished download is reported as "install_start" and sent to installation
        // instead of being downloaded again.
        if ("download_finish".equals(state)) {
            mManager.reportOfferEvent("install_start", appOfferInfo);
            mManager.checkAndRequestDownload(pkgName);
        } else {
            mManager.beginDownload(pkgName, 0);
            mManager.startDownload(appOfferInfo.getDownloadUrl(), pkgName);

            ToastUtils.showToast(application, "应用正在下载");
        }
    }

    /**
     * Pushes the new-user flag as the statistics parameter ("true" or "false") on every call. It
     * then reads entry i of buildOfferList's array as the state of offer i and returns the first
     * offer whose state is not "installed_app_outside". For states ["installed_app_outside",
     * "download_finish"] it returns the second offer. If all are installed elsewhere, it returns
     * the first offer with that status, and it returns null for an empty or missing list.
     */
    @Nullable
    private AppOfferInfo getInfo() {
        if (mConfig == null) return null;

        AppOfferInfo appOfferInfo = null;

        List<AppOfferInfo> offerList = mConfig.getApps();
        mManager.setStatisticsParam(String.valueOf(mConfig.isNewUser()));

        if (offerList == null) {
            return null;
        }

        JSONArray list = mManager.buildOfferList(offerList);

        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);

            if (json == null || json.length() == 0) continue;

            String state = json.optString("state");

            if (!"installed_app_outside".equals(state)) {
                appOfferInfo = offerList.get(i);
                appOfferInfo.setStatus(state);
                break;
            }
        }

        if (appOfferInfo == null && offerList.size() != 0) {
            appOfferInfo = offerList.get(0);
            appOfferInfo.setStatus("installed_app_outside");
        }

        return appOfferInfo;
    }

    /**
     * Reacts only to "download_finish" events whose second element names the package, and only
     * after read permission is granted.
     */
    @Override
    public void onChanged(Object[] objects) {

        if (objects == null || objects.length == 0) return;

        String key = (String) objects[0];

        if ("download_finish".equals(key)) {
            PermissionRequestActivity.requestPermissions(SceneAdSdk.getApplication(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, (results, showBtn) -> {
                        if (!results) {
                            return;
                        }

                        if (objects.length > 1) {
                            String pkgName = (String) objects[1];
                            mManager.checkAndRequestDownload(pkgName);
                        }
                    });
        }
    }
}
