package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.obraren.sceneadsdk.config.data.ConfigBean;
import com.obraren.sceneadsdk.net.NetRequest;

/**
 * The SDK's config from its server, kept once fetched.
 */
public class ConfigManager extends NetRequest {
    private static volatile ConfigManager instance;

    private volatile ConfigBean config;

    private ConfigManager(Context context) {
        super(context);
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /** The config; null until the server has answered, and each such call asks it again. */
    public ConfigBean getConfig() {
        if (config == null) {
            requestBuilder().setMethod(Request.Method.GET)
                    .setUrl(getUrl("/api/config"))
                    .setSuccessListener(json -> config = new ConfigBean(json.optBoolean("adCanSlide")))
                    .build()
                    .request();
        }
        return config;
    }

    @Override
    protected String getServiceName() {
        return "scenead_core_service";
    }
}
