package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.obraren.sceneadsdk.installReminder.data.ConfigData;
import com.obraren.sceneadsdk.net.DataCallback;
import com.obraren.sceneadsdk.net.NetRequest;

/**
 * Asks the SDK's server for the video ad floating tip's config.
 */
public class ConfigLoader extends NetRequest {
    private static volatile ConfigLoader instance;

    private ConfigLoader(Context context) {
        super(context);
    }

    public static ConfigLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader(context);
                }
            }
        }
        return instance;
    }

    public void requestConfig(DataCallback<ConfigData> callback) {
        requestBuilder().setMethod(Request.Method.GET)
                .setUrl(getUrl("/api/floatingConfig"))
                .setSuccessListener(json -> callback.onSuccess(new ConfigData(json.optBoolean("floatingSwitch"),
                        json.optString("floatingMsg"), json.optInt("floatingTime"))))
                .setFailListener(error -> callback.onFail(String.valueOf(error)))
                .build()
                .request();
    }

    @Override
    protected String getServiceName() {
        return "scenead_core_service";
    }
}
