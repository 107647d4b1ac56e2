/*
 * Shows a small tip window over whatever activity is on top while a video ad plays, then removes
 * it after a delay taken from server config. showTip asks ConfigLoader for config and, only when
 * the floating switch is on, calls realShow and schedules delayHide. realShow always calls hideTip
 * first, so at most one tip view from this controller is attached at a time. The single shared
 * instance keeps that view in a field, which hideTip detaches both on the timer and before each
 * new tip.
 */
package com.obraren.sceneadsdk.videoad_floating_window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.installReminder.data.ConfigData;
import com.obraren.sceneadsdk.net.DataCallback;
import com.obraren.sceneadsdk.util.graphics.PxUtils;

import unnamed.AppUtils;
import unnamed.ConfigLoader;
import unnamed.HandlerUtils;

/**
 * 视频浮窗控制器
 *
 */
public class VideoAdFloatController {

    /**
     * Created lazily by getIns; volatile so the double-checked locking there publishes a fully
     * built instance.
     */
    private static volatile VideoAdFloatController sIns;

    /**
     * The tip view most recently inflated by realShow; it stays set after removal, so hideTip
     * checks getParent to see whether it is still attached.
     */
    private View view;
    /**
     * Application context, so the singleton never holds an activity; activities are looked up
     * fresh through getCurWindowManager.
     */
    private Context mContext;

    private static final DisplayImageOptions sDefaultOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private VideoAdFloatController(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the window manager of the activity on top at the time of the call, or null if there
     * is none, so the tip goes on the current screen.
     */
    private WindowManager getCurWindowManager() {
        Activity activity = SceneAdSdk.getTopActivity();
        if (activity == null) return null;
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The context is used only by the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static VideoAdFloatController getIns(Context context) {
        if (sIns == null) {
            synchronized (VideoAdFloatController.class) {
                if (sIns == null) {
                    sIns = new VideoAdFloatController(context);
                }
            }
        }
        return sIns;
    }

    private void realShow(final String message) {
        String msg = message;
        if (TextUtils.isEmpty(msg)) {
            // Default text used when neither the caller nor the config supplies a message.
            msg = "休息一下，奖励发放中\n视频倒计时结束前请勿退出";
        }
        hideTip();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null root because the window manager applies the layout params given
        // below.
        view = inflater.inflate(R.layout.sceneadsdk_video_ad_floating_window, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(msg);
        int appIconId = AppUtils.getAppIconId(mContext, mContext.getPackageName());
        ((ImageView) view.findViewById(R.id.iv_app_icon))
                .setImageResource(appIconId);

        WindowManager manager = getCurWindowManager();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSPARENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Positions the window 56dp below the top edge, centred horizontally.
        params.y = PxUtils.dip2px(56.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.windowAnimations = 0;

        // These flags keep the tip from taking focus or touches, so taps reach the ad underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        view.setLayoutParams(params);

        // A failed add, including when no activity is on top and manager is null, is only printed.
        try {
            manager.addView(view, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the current tip if it is attached and an activity is available, then cancels any
     * pending delayHide so an old timer cannot remove a newer tip.
     */
    public void hideTip() {

        WindowManager manager = getCurWindowManager();

        if (view != null) {
            if (view.getParent() != null && manager != null) {
                try {
                    manager.removeView(view);
                } catch (Exception ignored) {

                }
            }
        }

        HandlerUtils.removeFromUIThread(delayHide);
    }

    /**
     * An empty message falls back to the config's floating message, then to realShow's default
     * text; a config failure shows nothing. The delay is floatingTime seconds, e.g. 5 gives 5000
     * ms.
     */
    public void showTip(final String message) {
        ConfigLoader.getInstance(mContext).requestConfig(new DataCallback<ConfigData>() {
            @Override
            public void onSuccess(ConfigData data) {
                if (data.isFloatingSwitch()) {

                    String msg = message;
                    if (TextUtils.isEmpty(msg)) {
                        msg = data.getFloatingMsg();
                    }

                    realShow(msg);
                    HandlerUtils.runInUIThreadDelayed(delayHide, data.getFloatingTime() * 1000);
                }
            }

            @Override
            public void onFail(String reason) {

            }
        });
    }

    /**
     * One shared Runnable, so removeFromUIThread in hideTip can cancel it by identity.
     */
    private Runnable delayHide = () -> hideTip();
}
