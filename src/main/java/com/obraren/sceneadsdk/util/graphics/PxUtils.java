/*
 * Converts dips to pixels at the system display density, rounded to the nearest pixel.
 */
package com.obraren.sceneadsdk.util.graphics;

import android.content.res.Resources;

public final class PxUtils {
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
