package com.obraren.main.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obraren.business.utils.AppSwitchManager;
import com.obraren.business.utils.LogUtils;
import com.obraren.business.utils.StatUtils;
import com.obraren.main.R;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.core.IAdListener;
import com.obraren.sceneadsdk.core.AdLoader;

import org.json.JSONObject;

import unnamed.AdPosition;
import unnamed.AdConfigManager;
import unnamed.HandlerUtils;

/**
 * Splash overlay that shows a default picture while either loading the splash ad or running a
 * short countdown. It finishes once through DismissListener and then hides itself.
 */
public class SplashScreen extends RelativeLayout implements SplashCountTimeView.OnCountdownFinishListener {
    private static final int DEFAULT_COUNTDOWN_SECONDS = 10;
    private final int MSG_COUNTDOWN = 1;
    private final int MSG_LOAD_AD = 3;
    private DismissListener listener;
    private AdLoader adWorker;

    private View sloganView;

    private ViewGroup adContainer;
    private View defaultPicView;

    /**
     * 是否已经消失了
     */
    private boolean dismissed = false;

    private Runnable timeoutTask;
    /**
     * SplashScreen是否已经从Window中detach
     */
    private boolean detached = false;

    Handler handler;
    /**
     * 发起广告请求的时间点
     */
    long adRequestTime;

    /**
     * 广告加载完成的时间点
     */
    long adLoadedTime;

    public SplashScreen(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before anything else so that dismiss(), the handler and onAdLoaded all become no-ops
        // once the view has left the window.
        detached = true;

        // Cleared so the owner gets no onFinish callback after detach.
        listener = null;

        adContainer.removeAllViews();

        handler.removeMessages(MSG_COUNTDOWN);
        handler.removeMessages(MSG_LOAD_AD);

        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up only here. A SplashScreen built in code without inflation
        // keeps null containers.
        initViews();

        LogUtils.log("ccbtest", "onFinishInflate");
    }

    public SplashScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void finishSplash() {
        dismiss();
    }

    /**
     * 隐藏
     */
    private void dismiss() {
        // Runs at most once per visible, attached showing. forceShowAd() resets dismissed and
        // visibility so the view can be dismissed again.
        if (detached || dismissed || getVisibility() != VISIBLE) {
            return;
        }

        dismissed = true;
        if (timeoutTask != null) {
            HandlerUtils.removeCallbacks(timeoutTask);
        }

        // The listener runs before the ad is destroyed and the view is hidden.
        if (listener != null) {
            listener.onFinish();
        }

        adContainer.removeAllViews();

        if (adWorker != null) {
            adWorker.destroy();
            adWorker = null;
        }

        setVisibility(GONE);
    }

    /** 初始化超时Task */
    private void initTimeoutTask() {
        // Posted through HandlerUtils, not the view's handler, so detach does not remove it.
        // finishSplash() is then blocked by the dismiss() guard, but the event below is still
        // tracked. dismiss() cancels it.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                finishSplash();
                StatUtils.trackEvent("kptimeout", new JSONObject());
            }
        };
    }

    private boolean started = false;

    private void initViews() {
        // A clickable view consumes touches, so taps do not reach the views underneath the splash.
        setClickable(true);
        adContainer = findViewById(R.id.sdk_container);
        defaultPicView = findViewById(R.id.iv_default_pic);
        sloganView = findViewById(R.id.slogan_layout);
    }


    private void loadAd() {
        AdWorkerParams adWorkerParams = new AdWorkerParams();
        adWorkerParams.setBannerContainer(adContainer);

        adRequestTime = System.currentTimeMillis();

        // The context must be an Activity, or this cast throws ClassCastException.
        adWorker = new AdLoader((Activity) getContext(), AdPosition.SPLASH, adWorkerParams, new IAdListener() {

            @Override
            public void onAdFailed(String s) {
                finishSplash();
            }

            @Override
            public void onAdClosed() {
                finishSplash();
            }

            @Override
            public void onAdLoaded() {
                // A load that completes after dismiss or detach is ignored.
                if (detached || dismissed) {
                    return;
                }

                adLoadedTime = System.currentTimeMillis();

                adContainer.setVisibility(VISIBLE);
                sloganView.setVisibility(VISIBLE);
                defaultPicView.setVisibility(GONE);

                // 移除倒计时
                handler.removeMessages(MSG_COUNTDOWN);

                adWorker.show();
            }

            @Override
            public void onAdShowed() {
                if (timeoutTask != null) {
                    // Once the ad is showing, the ad's own close, click or video-finish callbacks
                    // end the splash instead of the timeout.
                    HandlerUtils.removeCallbacks(timeoutTask);
                }
            }

            @Override
            public void onAdClicked() {
                // 点击广告也finish启动页
                SplashScreen.this.dismiss();
            }

            @Override
            public void onAdShowFailed() {
                finishSplash();
            }

            @Override
            public void onVideoFinish() {
                finishSplash();
            }

            @Override
            public void onStimulateSuccess() {
            }

            @Override
            public void onRewardFinish() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
        adWorker.load();

        // Cancelling before posting leaves only one pending timeout when forceShowAd() loads
        // again. 10000 ms is 10 s.
        if (timeoutTask != null) {
            HandlerUtils.removeCallbacks(timeoutTask);
            if (AppSwitchManager.getInstance().isAdTimeoutEnabled()) {
                // 发起广告后的超时处理
                HandlerUtils.postDelayed(timeoutTask, 10000);
            }
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }


    public void cancelTimeout() {
        // Marks the splash as dismissed without hiding it, so later dismiss() calls and late ad
        // loads do nothing.
        dismissed = true;
        handler.removeMessages(MSG_COUNTDOWN);
        if (timeoutTask != null) {
            HandlerUtils.removeCallbacks(timeoutTask);
        }
    }

    /**
     * 强制显示广告开屏
     */
    public void forceShowAd() {
        LogUtils.log("ccbtest", "forceShowStartAd");
        // Undoes a previous dismiss and restores the default picture. The slogan stays hidden
        // until an ad loads.
        dismissed = false;
        setVisibility(VISIBLE);
        defaultPicView.setVisibility(VISIBLE);
        sloganView.setVisibility(INVISIBLE);
        loadAd();
    }

    public void startSplash() {
        // Only the first call starts anything.
        if (started) {
            return;
        }
        started = true;

        // 自己的开屏广告开关是关闭
        if (!AdConfigManager.getInstance().getSplashAdConfig().isEnabled()) {
            finishSplash();
            return;
        }

        // In skipped mode no ad is loaded. With 3, the first message fires at once (3→2), then
        // every 1000 ms (2→1→0), so the splash finishes after about 2 s.
        countdownSeconds = AppSwitchManager.getInstance().isSplashAdSkipped() ? 3 : DEFAULT_COUNTDOWN_SECONDS;
        if (AppSwitchManager.getInstance().isSplashAdSkipped()) {
            handler.sendEmptyMessage(MSG_COUNTDOWN);
        }

        if (!AppSwitchManager.getInstance().isSplashAdSkipped()) {
            // 加载广告
            loadAd();
        }
    }

    private int countdownSeconds = 0;

    public SplashScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The no-argument Handler binds to the looper of the constructing thread, so the view must
        // be created on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (detached) {
                    return;
                }

                switch (msg.what) {
                    case MSG_COUNTDOWN:
                        countdownSeconds--;
                        if (countdownSeconds <= 0) {
                            onCountdownFinish();
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                        }
                        break;
                    case MSG_LOAD_AD:
                        loadAd();
                        break;
                }


                super.handleMessage(msg);
            }
        };

        initTimeoutTask();
    }

    @Override
    public void onCountdownFinish() {
        finishSplash();
    }


    public interface DismissListener {
        /**
         * 当前splash又消失了
         */
        void onFinish();
    }

}
