package com.obraren.sceneadsdk.lockscreen;

import org.json.JSONObject;

/**
 * What the lock screen views ask of the activity that shows them.
 */
public interface LockScreenCallback {
    /** Unlocked: the lock screen goes. */
    void lockerScreenExit();

    /** Slid up from the phone icon: to the dialer. */
    void slideLockScreenOutFromLeft();

    /** Slid up from the camera icon: to the camera. */
    void slideLockScreenOutFromRight();

    void uploadEvent(String event, JSONObject properties);
}
