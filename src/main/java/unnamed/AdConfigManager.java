package unnamed;

import android.content.Context;

import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * The app's own ad switches, read from the settings (shared preferences "ad_config") each time,
 * so that a run can change them without a rebuild.
 */
public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    public AdConfig getSplashAdConfig() {
        return new AdConfig(SceneAdSdk.getApplication()
                .getSharedPreferences("ad_config", Context.MODE_PRIVATE)
                .getBoolean("splash_ad_enabled", true));
    }

    public static class AdConfig {
        private final boolean enabled;

        AdConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
