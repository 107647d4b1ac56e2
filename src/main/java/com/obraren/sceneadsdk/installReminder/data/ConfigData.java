package com.obraren.sceneadsdk.installReminder.data;

/**
 * The video ad floating tip's config from the SDK's server.
 */
public class ConfigData {
    private final boolean floatingSwitch;
    private final String floatingMsg;
    private final int floatingTime;

    public ConfigData(boolean floatingSwitch, String floatingMsg, int floatingTime) {
        this.floatingSwitch = floatingSwitch;
        this.floatingMsg = floatingMsg;
        this.floatingTime = floatingTime;
    }

    public boolean isFloatingSwitch() {
        return floatingSwitch;
    }

    public String getFloatingMsg() {
        return floatingMsg;
    }

    /** Seconds that the tip stays. */
    public int getFloatingTime() {
        return floatingTime;
    }
}
