/*
 * Registers a runtime receiver for package added and removed broadcasts and forwards each bare
 * package name to a PackageListener; AppOfferManager is one such listener. The caller keeps the
 * returned receiver so it can unregister it later.
 */
package com.obraren.sceneadsdk.web.appOffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

/**
 * 应用安装监听器
 */
public class PackageMonitor {

    /**
     * 注册应用安装和卸载广播接收器
     * @param listener 安装和卸载回调接口
     * @return 广播接收器
     */
    public static BroadcastReceiver registerPackageReceiver(@Nullable Context context, @Nullable PackageListener listener) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The data is a URI like "package:com.example.app". Splitting on ':' gives the
                // bare name. If the split does not give exactly two parts the whole string is
                // passed on, and missing data passes null.
                String packageName = intent.getDataString();
                String[] packageInfo = null;
                if (packageName != null && !packageName.isEmpty()) {
                    packageInfo = packageName.split(":");
                }
                if(packageInfo != null && packageInfo.length == 2){
                    packageName = packageInfo[1];
                }
                // When an app is updated the platform also sends these actions; this receiver does
                // not tell updates apart from installs and uninstalls.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    if(listener != null){
                        listener.onPackageAdded(packageName);
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    if(listener != null){
                        listener.onPackageRemoved(packageName);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These broadcasts carry package: URIs, so the filter needs this data scheme to match
        // them.
        intentFilter.addDataScheme("package");
        // With a null Context the receiver is returned without being registered.
        if(context != null){
            context.registerReceiver(broadcastReceiver, intentFilter);
        }

        return broadcastReceiver;
    }


    public interface PackageListener {
        /**
         * 安装应用后回调
         */
        void onPackageAdded(String packageName);

        /**
         * 卸载应用后回调
         */
        void onPackageRemoved(String packageName);
    }
}
