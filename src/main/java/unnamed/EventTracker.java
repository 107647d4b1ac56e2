package unnamed;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's events, sent to the analytics SDK.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void trackEvent(String page, String element, String value) {
        trackEvent("page_event", properties("page", page, "element", element, "value", value));
    }

    public void trackClick(String page, String element, String value) {
        trackEvent("click_event", properties("page", page, "element", element, "value", value));
    }

    public void reportAdEvent(int type, String slotId, String adId, String requestId, String message) {
        trackEvent("ad_event", properties("type", type, "slot_id", slotId, "ad_id", adId,
                "request_id", requestId, "message", message));
    }

    public void trackEvent(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    private static JSONObject properties(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
