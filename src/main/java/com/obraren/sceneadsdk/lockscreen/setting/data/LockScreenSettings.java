package com.obraren.sceneadsdk.lockscreen.setting.data;

import android.content.Context;

import org.json.JSONObject;

import unnamed.PriorityProvider;

/**
 * Whether an app with the SDK has its lock screen on, from the file that those apps share (see
 * PriorityProvider). An app that has not said is taken as on.
 */
public class LockScreenSettings {
    private LockScreenSettings() {
    }

    public static LockScreenSettings getInstance(Context context) {
        return new LockScreenSettings();
    }

    public boolean isLockEnabled(String packageName) {
        JSONObject entry = PriorityProvider.readEntry(packageName);
        return entry == null || entry.optBoolean("lockEnabled", true);
    }
}
