package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obraren.sceneadsdk.core.SceneAdSdk;

/**
 * An offer's market option ("manufacturerDirect"): "1" sends the user to the phone's app market,
 * "2" to the app store app; anything else downloads it directly.
 */
public final class MarketUtils {
    static final String APP_MARKET_OPTION = "1";
    static final String APP_STORE_OPTION = "2";
    static final String APP_STORE_PACKAGE = "com.tencent.android.qqdownloader";

    public static boolean isAppMarketOption(String option) {
        return APP_MARKET_OPTION.equals(option);
    }

    /** With checkInstalled, only when the app store app is installed too. */
    public static boolean isAppStoreOption(String option, boolean checkInstalled) {
        return APP_STORE_OPTION.equals(option)
                && (!checkInstalled || AppUtils.isAppInstalled(SceneAdSdk.getApplication(), APP_STORE_PACKAGE));
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = AppUtils.marketIntent(packageName);
        intent.setPackage(APP_STORE_PACKAGE);
        context.startActivity(intent);
    }
}
