/*
 * Writes debug messages, and errors with their stack traces, to the Android log.
 */
package com.obraren.sceneadsdk.log;

import android.util.Log;

public final class LogUtils {
    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }

    public static void loge(String tag, Throwable error) {
        // A null error message is logged as the text "null".
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
