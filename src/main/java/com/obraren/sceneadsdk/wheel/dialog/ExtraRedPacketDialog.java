package com.obraren.sceneadsdk.wheel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.ad.listener.AdLoadListener;
import com.obraren.sceneadsdk.core.AdLoader;
import com.obraren.sceneadsdk.core.AdWorkerParams;

/**
 * The red packet of an extra reward, with the ad of its position below it.
 */
public class ExtraRedPacketDialog extends Dialog {
    private final Context context;
    private AdLoader adLoader;

    public ExtraRedPacketDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.scenesdk_extra_red_packet_dialog);
        setOnDismissListener(dialog -> {
            if (adLoader != null) {
                adLoader.destroy();
            }
        });
    }

    /** position: the reward's place (1 to 5), id: the reward's id (the server's, not shown), adPosition: the ad to show. */
    public void showReward(int position, int id, String adPosition) {
        ((TextView) findViewById(R.id.tv_red_packet_title)).setText(
                getContext().getString(R.string.scenesdk_extra_red_packet_title, position));
        if (context instanceof Activity) {
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(findViewById(R.id.fl_red_packet_ad));
            adLoader = new AdLoader((Activity) context, adPosition, params);
            adLoader.setAdListener(new AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    adLoader.show();
                }

                @Override
                public void onAdClosed() {
                    dismiss();
                }
            });
            adLoader.load();
        }
        show();
    }
}
