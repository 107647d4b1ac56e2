package com.obraren.sceneadsdk.lockscreen;

import android.content.Context;

import unnamed.LockerCallback;

/**
 * Holds what the host app wants told when the lock screen unlocks.
 */
public class LockScreenManager {
    private static final LockScreenManager INSTANCE = new LockScreenManager();

    private LockerCallback lockerCallback;

    public static LockScreenManager getInstance(Context context) {
        return INSTANCE;
    }

    public LockerCallback getLockerCallback() {
        return lockerCallback;
    }

    public void setLockerCallback(LockerCallback lockerCallback) {
        this.lockerCallback = lockerCallback;
    }
}
