package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Opens an ad shown in a view, as a tap on it would.
 */
public final class AdViewRecycler {
    /**
     * Clicks the last view inside the ad view that takes clicks: the ad SDK's click area, which
     * registering the ad adds over the content. True when one did.
     */
    public static boolean openAd(View adView) {
        if (adView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) adView;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (openAd(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return adView.hasOnClickListeners() && adView.performClick();
    }
}
