// Stand-in for the analytics SDK's click tracking (not served here).
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

import org.json.JSONObject;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("element_id", view.getId());
        } catch (Exception ignored) {
        }
        SensorsDataAPI.sharedInstance().track("$AppClick", properties);
    }
}
