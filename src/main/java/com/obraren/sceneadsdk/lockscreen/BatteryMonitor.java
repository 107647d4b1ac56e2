/*
 * Holds the battery level and charging state in one shared instance, updated from each
 * ACTION_BATTERY_CHANGED intent passed in; the context argument is ignored. Until the first
 * update, the level reads 0 and charging reads false.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * The battery's last known level and charging state, fed by the battery broadcasts.
 */
public class BatteryMonitor {
    private static final BatteryMonitor INSTANCE = new BatteryMonitor();

    private float batteryLevel;
    private boolean charging;

    public static BatteryMonitor getInstance(Context context) {
        return INSTANCE;
    }

    /** Reads an ACTION_BATTERY_CHANGED intent. */
    public void updateBatteryInfo(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The previous level is kept when either extra is missing. For example, level 45 with
        // scale 100 gives 0.45.
        if (level >= 0 && scale > 0) {
            batteryLevel = level / (float) scale;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging; a missing status gives false.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** From 0 to 1. */
    public float getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * This value holds only until the next intent overwrites it.
     */
    public void setCharging(boolean charging) {
        this.charging = charging;
    }
}
