package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Opens an ad shown in a view, as a tap on it would.
 */
public final class AdViewRecycler {
    /** Clicks the first view inside the ad view that takes clicks; true when one did. */
    public static boolean openAd(View adView) {
        if (adView.hasOnClickListeners()) {
            return adView.performClick();
        }
        if (adView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) adView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (openAd(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
