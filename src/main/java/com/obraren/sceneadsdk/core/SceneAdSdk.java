/*
 * Keeps the host application in a static field and, once per application, sets up the SDK's
 * libraries, an activity lifecycle watcher and a config request. Other SDK classes read the
 * application through getApplication, so init must run before them. getApplication, isDebug and
 * gotoOutsidePage all depend on that field. The watcher keeps a weak reference to the last resumed
 * activity and clears it when that activity is destroyed. gotoOutsidePage sends an explicit intent
 * to the host app's own package.
 */
package com.obraren.sceneadsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obraren.sceneadsdk.global.IConstants;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.ConfigManager;

/**
 * The SDK's entry: the host app inits it once with its application.
 */
public final class SceneAdSdk {
    /** Starts the host app's outside page, with the extras "type" and "batteryLevel". */
    public static final String ACTION_OUTSIDE_PAGE = "com.obraren.sceneadsdk.action.OUTSIDE_PAGE";

    /**
     * Set by init and read by the rest of the SDK; it is null until init runs.
     */
    private static Application sApplication;
    /**
     * A weak reference, so tracking the top activity does not keep a destroyed one alive; it
     * starts empty, so get returns null.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    /**
     * Sets up the libraries, tracks the resumed activity and asks the server for the SDK config.
     * The server's address is a setting, see NetRequest.
     */
    public static synchronized void init(Application application) {
        // The shared directories are created on every call, before the same-application check;
        // mkdirs does nothing when they already exist.
        new File(IConstants.Path.DATA_DIR).mkdirs();
        new File(IConstants.Path.DOWNLOAD_DIR).mkdirs();
        // A repeat call with the same application stops here, so the libraries and lifecycle
        // callbacks are set up once. A different application runs all of the setup again.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        Utils.init(application);
        FileDownloader.setup(application);
        // If the host has already set up the image loader with its own configuration, it is left
        // as is.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Pausing does not clear the reference, so it still points to the last resumed
                // activity while that activity is in the background.
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the tracked one; destroying any
                // other activity leaves it.
                if (sTopActivity.get() == activity) {
                    sTopActivity = new WeakReference<>(null);
                }
            }
        });
        ConfigManager.getInstance(application).getConfig();
    }

    public static Application getApplication() {
        return sApplication;
    }

    /** The last resumed activity until it is destroyed, null when there is none. */
    public static Activity getTopActivity() {
        return sTopActivity.get();
    }

    public static boolean isDebug() {
        // True when the host app is built debuggable, tested on the flag bits of its
        // ApplicationInfo.
        return (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Opens the host app's page: 1 memory clean, 2 battery, 3 WiFi, 4 junk clean. */
    public static void gotoOutsidePage(int type) {
        // Passes -1 as the battery level, a value outside BatteryMonitor's 0 to 1 range.
        gotoOutsidePage(type, -1f);
    }

    public static void gotoOutsidePage(int type, float batteryLevel) {
        // setPackage keeps the intent inside the host app. NEW_TASK is required because the
        // activity starts from the application context, not from an activity.
        Intent intent = new Intent(ACTION_OUTSIDE_PAGE)
                .setPackage(sApplication.getPackageName())
                .putExtra("type", type)
                .putExtra("batteryLevel", batteryLevel)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sApplication.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the host has no activity for the action, this logs an error instead of crashing.
            Log.e("SceneAdSdk", "no outside page for type " + type, e);
        }
    }
}
