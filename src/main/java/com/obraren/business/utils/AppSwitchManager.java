package com.obraren.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * The app's switches, read from the settings (shared preferences "app_switch") each time, so
 * that a run can change them without a rebuild.
 */
public class AppSwitchManager {
    private static final AppSwitchManager INSTANCE = new AppSwitchManager();

    public static AppSwitchManager getInstance() {
        return INSTANCE;
    }

    /** Whether the splash gives up on its ad after 10 s; on unless set. */
    public boolean isAdTimeoutEnabled() {
        return prefs().getBoolean("ad_timeout_enabled", true);
    }

    /** Whether the splash only counts down, with no ad; off unless set. */
    public boolean isSplashAdSkipped() {
        return prefs().getBoolean("splash_ad_skipped", false);
    }

    private static SharedPreferences prefs() {
        return SceneAdSdk.getApplication().getSharedPreferences("app_switch", Context.MODE_PRIVATE);
    }
}
