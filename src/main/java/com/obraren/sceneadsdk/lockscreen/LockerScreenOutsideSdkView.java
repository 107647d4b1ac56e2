/*
 * Builds the custom lock screen view, which shows a clock, three status tiles (memory clean,
 * battery, Wi-Fi) and a native ad strip, and handles swipes that unlock the screen or open the
 * phone and camera. onFinishInflate binds the child views, registers a broadcast receiver and
 * fills every tile. From then on the receiver keeps the battery, Wi-Fi and time displays current
 * until release() unregisters it. onTouch runs a small state machine that scrolls the whole view,
 * and on release animateHorizontalSlide or animateVerticalSlide either completes the slide or
 * rolls it back; ScrollEndListener and ResetSlideRunnable handle the end of a vertical slide. Tile
 * highlighting has a priority: battery lights only when memory is not lit, and Wi-Fi only when
 * neither is lit, each gated by a 20-minute timestamp stored with SPUtils.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.blankj.utilcode.util.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.ad.listener.AdLoadListener;
import com.obraren.sceneadsdk.ad.view.style.NativeAdViewBinder;
import com.obraren.sceneadsdk.core.AdLoader;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.view.GradientShaderTextView;
import com.obraren.sceneadsdk.lockscreen.view.callback.LockerScreenCallback;
import com.obraren.sceneadsdk.view.HorizontalScrollerSelectView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AdViewRecycler;
import unnamed.EventTracker;
import unnamed.LockerCallback;
import unnamed.RandomUtils;

/**
 * 锁屏外部自定义样式的View
 *
 */
public class LockerScreenOutsideSdkView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, LockerScreenCallback {
    /**
     * Receives the exit, slide-out and analytics callbacks. release() sets it to null, so every
     * use checks for null first.
     */
    LockScreenCallback lockerScreenListener;
    /**
     * Touch state machine. IDLE moves to a horizontal or vertical drag once the move passes
     * touchSlop. ANIMATING lasts while a slide animation runs. ScrollEndListener writes IDLE and
     * ANIMATING too.
     */
    final static int STATE_IDLE = 0;
    private final static int STATE_DRAG_HORIZONTAL = 1;
    private final static int STATE_DRAG_VERTICAL = 2;
    final static int STATE_ANIMATING = 3;
    /**
     * Current rightward scroll in pixels, clamped to at least 0 while dragging. The animation
     * rewrites it on every frame, so it is also the starting point of the next animation.
     */
    private float horizontalOffset;
    /**
     * Current upward scroll in pixels; it follows the same rules as horizontalOffset.
     */
    private float verticalOffset;
    /**
     * ACTION_DOWN position in view coordinates. It is used only to decide which drag direction
     * starts once the move passes touchSlop.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Position at which the drag state began, so the offset counts from the point where the slop
     * was crossed. Example: down at x=100 with slop 16, the drag starts at x=120, and a move to
     * x=220 gives an offset of 100.
     */
    private float dragStartX;
    private float dragStartY;
    /**
     * Scaled touch slop from the system ViewConfiguration for this context.
     */
    private int touchSlop;
    /**
     * Distance the view bounces up when the phone or camera icon is tapped without a drag.
     */
    private int clickMoveDistance;

    /**
     * A slide must cover at least a third of the width or height to complete; a shorter slide
     * animates back to 0.
     */
    private static final float SLIDE_THRESHOLD_RATIO = 1 / 3f;
    /**
     * Duration for a full-screen distance; shorter distances scale linearly from this value.
     */
    private static final int SLIDE_MS_PER_SCREEN = 1000;
    /**
     * Delay after a vertical exit before ScrollEndListener posts the slide back to 0.
     */
    static final long EXIT_DELAY_MS = 500;
    /**
     * Drags are ignored for this long after inflation unless slideAlwaysEnabled is true.
     */
    private static final long SLIDE_GRACE_MS = 2000L;

    /**
     * Package-private so ScrollEndListener can switch it between ANIMATING and IDLE.
     */
    int touchState = STATE_IDLE;

    private Context appContext;

    /**
     * Recomputed on every ACTION_DOWN by a hit test in screen coordinates. A vertical drag
     * proceeds only when one of these is set, and ScrollEndListener reads them to choose the
     * slide-out direction.
     */
    boolean phoneCallPressed = false;
    boolean takePhotoPressed = false;

    private TextView timeText;
    private TextView dateText;

    private TextView memoryCleanIcon;
    private TextView memoryCleanText;
    private TextView batteryIcon;
    private TextView batteryText;
    private TextView wifiIcon;
    private TextView wifiText;
    private ImageView phoneCallIcon;
    private ImageView takePhotoIcon;

    private FrameLayout adContainer;
    private View bottomAdContainer;
    private HorizontalScrollerSelectView scrollAdContainer;

    /**
     * Set by updateMemoryCleanView and updateBattery respectively; a set flag suppresses
     * highlighting on the lower-priority tiles.
     */
    private boolean memoryCleanHighlighted = false;
    private boolean batteryHighlighted = false;
    /**
     * Cleared on a Wi-Fi tile tap and never set back in this class, so the Wi-Fi tile stays
     * unhighlighted for the rest of this view's life.
     */
    private boolean wifiAccelerateAvailable = true;
    /**
     * Latest level from BatteryMonitor, kept as a fraction and multiplied by 100 for display; for
     * example, 0.456 shows as 45%.
     */
    private float batteryLevel;

    /**
     * These keys store System.currentTimeMillis() from the last tap on each tile; isRefreshDue
     * compares against them.
     */
    public static final String MEMORY_CLEAN_TIME_KEY = "lastMemoryCleanTime";
    public static final String BATTERY_TIME_KEY = "lastBatteryTime";
    public static final String WIFI_ACCELERATE_TIME_KEY = "lastWifiAccelerateTime";

    /**
     * Set in onFinishInflate; it is the start of the SLIDE_GRACE_MS window.
     */
    private long viewStartTime = 0;
    private boolean slideAlwaysEnabled = false;

    /**
     * 监听信息网络变化，wifi变化，电量变化
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored.
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // The monitor is updated before updateBattery so that updateBattery reads the fresh
            // level.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                BatteryMonitor.getInstance(context).updateBatteryInfo(intent);
                updateBattery();
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The tile is updated only when the broadcast carries NetworkInfo.
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (netInfo != null) {
                    boolean connected = netInfo.isConnected();
                    updateWifiView(connected);
                }
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // Only records the charging flag; the icon is not redrawn here.
                BatteryMonitor.getInstance(appContext).setCharging(true);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // The icon is redrawn at once from the cached batteryLevel so the charging
                // drawable is replaced by a level icon.
                BatteryMonitor.getInstance(appContext).setCharging(false);

                int percent = (int) (batteryLevel * 100f);
                updateBatteryIcon(percent);
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // ACTION_TIME_TICK arrives once a minute, which keeps the clock current.
                updateTime();
            }
        }
    };

    /**
     * Keeps the application context for the receiver and system services; child views are bound
     * later, in onFinishInflate.
     */
    public LockerScreenOutsideSdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The order matters: memory sets memoryCleanHighlighted, battery reads it, and Wi-Fi reads
     * both flags.
     */
    private void refreshStatusViews() {
        updateMemoryCleanView(isRefreshDue(MEMORY_CLEAN_TIME_KEY));

        updateBattery();

        updateWifiView(isWifiConnected());
    }

    /**
     * Reads the connection state of the Wi-Fi NetworkInfo from ConnectivityManager.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Shows the percent and lets updateBatteryIcon choose the final drawable. The tile highlights
     * when memory is not highlighted, 20 minutes have passed since the last tap, and the level is
     * 10–60%; 45% qualifies, while 8% and 75% do not.
     */
    private void updateBattery() {
        batteryLevel = BatteryMonitor.getInstance(appContext).getBatteryLevel();
        int percent = (int) (batteryLevel * 100f);
        batteryIcon.setText(percent + "%");
        batteryIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lockersdk_outside_battery_charging, 0, 0);
        updateBatteryIcon(percent);

        boolean needRefresh = isRefreshDue(BATTERY_TIME_KEY);

        if (!memoryCleanHighlighted && needRefresh && percent >= 10 && percent <= 60) {
            batteryHighlighted = true;
            batteryIcon.setBackgroundResource(R.drawable.lockersdk_outside_sdk_light);
            batteryIcon.setAlpha(1f);
            batteryText.setAlpha(1f);
        } else {
            batteryHighlighted = false;
            batteryIcon.setBackgroundResource(R.drawable.lockersdk_outside_sdk_dark);
            batteryIcon.setAlpha(0.6f);
            batteryText.setAlpha(0.6f);
        }
    }

    /**
     * 监听充电状态，电量变化，wifi开关
     */
    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the application context, so release() must unregister it.
        appContext.registerReceiver(statusReceiver, filter);
    }


    private void updateTime() {
        // 24-hour clock, for example 07:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date();
        String timeStr = formatter.format(curDate);
        timeText.setText(timeStr);

        Calendar calendar = Calendar.getInstance();
        // Month and weekday names use the simplified Chinese locale whatever the device locale is;
        // the day number comes from Calendar.DATE.
        String dateStr = String.format("%s%s日   %s", calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.SIMPLIFIED_CHINESE), calendar.get(Calendar.DATE), calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.SIMPLIFIED_CHINESE));
        dateText.setText(dateStr);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_screen_memory_clean_icon || id == R.id.lock_screen_memory_clean_text) {
            SceneAdSdk.gotoOutsidePage(1);
            SPUtils.getInstance().put(MEMORY_CLEAN_TIME_KEY, System.currentTimeMillis());
            EventTracker.getInstance(getContext()).trackEvent("锁屏悬浮样式页", "内存清理", "");
        } else if (id == R.id.lock_screen_battery_icon || id == R.id.lock_screen_battery_text) {
            // The battery page also receives the current level fraction.
            SceneAdSdk.gotoOutsidePage(2, batteryLevel);
            SPUtils.getInstance().put(BATTERY_TIME_KEY, System.currentTimeMillis());
            EventTracker.getInstance(getContext()).trackEvent("锁屏悬浮样式页", "电量修复", "");
        } else if (id == R.id.lock_screen_wifi_icon || id == R.id.lock_screen_wifi_text) {
            SceneAdSdk.gotoOutsidePage(3);
            wifiAccelerateAvailable = false;
            SPUtils.getInstance().put(WIFI_ACCELERATE_TIME_KEY, System.currentTimeMillis());
            EventTracker.getInstance(getContext()).trackEvent("锁屏悬浮样式页", "Wifi加速", "");
        }
        // Every click is reported to the analytics helper, including clicks outside the three tile
        // pairs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnTouchListener(this);
        viewStartTime = System.currentTimeMillis();
        clickMoveDistance = getResources().getDimensionPixelSize(R.dimen.lockersdk_lock_screen_function_button_click_move_distance);

        timeText = findViewById(R.id.lock_screen_time);
        dateText = findViewById(R.id.lock_screen_date);

        memoryCleanIcon = findViewById(R.id.lock_screen_memory_clean_icon);
        memoryCleanText = findViewById(R.id.lock_screen_memory_clean_text);
        batteryIcon = findViewById(R.id.lock_screen_battery_icon);
        batteryText = findViewById(R.id.lock_screen_battery_text);
        wifiIcon = findViewById(R.id.lock_screen_wifi_icon);
        wifiText = findViewById(R.id.lock_screen_wifi_text);

        phoneCallIcon = findViewById(R.id.lock_screen_phone_call);
        takePhotoIcon = findViewById(R.id.lock_screen_take_photo);

        memoryCleanIcon.setOnClickListener(this);
        memoryCleanText.setOnClickListener(this);
        batteryIcon.setOnClickListener(this);
        batteryText.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        wifiText.setOnClickListener(this);

        registerStatusReceiver();

        // Ad views are bound here, but no ad is loaded until refreshAdContainer is called.
        initAdViews();

        updateTime();

        refreshStatusViews();


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchState == STATE_ANIMATING) {
            return true;
        }

        float moveX = event.getX();
        float moveY = event.getY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = moveX;
                touchDownY = moveY;

                // Uses raw screen coordinates against getLocationOnScreen, so the icons' positions
                // inside nested layouts do not matter.
                takePhotoPressed = isPointInView(takePhotoIcon, event.getRawX(), event.getRawY());
                phoneCallPressed = isPointInView(phoneCallIcon, event.getRawX(), event.getRawY());

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_IDLE) {
                    // Only a rightward move or an upward move starts a drag; leftward or downward
                    // moves leave the state at IDLE.
                    if (moveX - touchDownX > touchSlop) {
                        touchState = STATE_DRAG_HORIZONTAL;
                        dragStartX = moveX;
                    } else if (touchDownY - moveY > touchSlop) {
                        touchState = STATE_DRAG_VERTICAL;
                        dragStartY = moveY;
                    }
                } else if (touchState == STATE_DRAG_HORIZONTAL) {
                    // During the grace period the drag drops back to IDLE, and later moves restart
                    // direction detection from the original down point.
                    if (!isInteractionAllowed()) {
                        touchState = STATE_IDLE;
                        return true;
                    }
                    horizontalOffset = moveX - dragStartX;
                    if (horizontalOffset < 0) {
                        horizontalOffset = 0;
                    }

                    // A negative x scroll moves the content to the right.
                    v.scrollTo((int) (-horizontalOffset), 0);
                } else if (touchState == STATE_DRAG_VERTICAL) {
                    if (!isInteractionAllowed()) {
                        touchState = STATE_IDLE;
                        return true;
                    }
                    // An upward drag moves the view only if it began on the phone or camera icon.
                    if (!phoneCallPressed && !takePhotoPressed) {
                        touchState = STATE_IDLE;
                        return true;
                    }
                    verticalOffset = dragStartY - moveY;
                    if (verticalOffset < 0) {
                        verticalOffset = 0;
                    }
                    // A positive y scroll moves the content up.
                    v.scrollTo(0, (int) verticalOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == STATE_IDLE) {
                    // A tap without a drag on either icon bounces the view up by
                    // clickMoveDistance; resetOnEnd then brings it back.
                    if (phoneCallPressed || takePhotoPressed) {
                        animateVerticalSlide(this, clickMoveDistance, false, true);
                    }
                } else if (touchState == STATE_DRAG_HORIZONTAL) {
                    // Example: with width 1080, an offset of 400 gives 0.37, so the view animates
                    // to 1080 and unlocks; an offset of 300 gives 0.28, so it snaps back.
                    float progress = horizontalOffset / getMeasuredWidth();
                    if (progress < SLIDE_THRESHOLD_RATIO) {
                        if (horizontalOffset != 0) {
                            animateHorizontalSlide(v, 0, false);
                        }
                    } else {
                        if (horizontalOffset != getMeasuredWidth()) {
                            animateHorizontalSlide(v, getMeasuredWidth(), true);
                        }
                    }
                } else if (touchState == STATE_DRAG_VERTICAL) {
                    // Same rule as the horizontal case, applied to the height; completing the
                    // slide hands off to ScrollEndListener to slide the screen out.
                    float progress = verticalOffset / getMeasuredHeight();
                    if (progress < SLIDE_THRESHOLD_RATIO) {
                        if (verticalOffset != 0) {
                            animateVerticalSlide(v, 0, false, false);
                        }
                    } else {
                        if (verticalOffset != getMeasuredHeight()) {
                            animateVerticalSlide(v, getMeasuredHeight(), true, false);
                        }
                    }
                }

                // The animation reports its start on a later frame, so writing IDLE here does not
                // undo ANIMATING.
                touchState = STATE_IDLE;
                break;
        }
        return true;
    }

    /**
     * The tile is disabled while Wi-Fi is disconnected. When connected, it highlights only if the
     * memory and battery tiles are not lit, it has not been tapped in this view, and 20 minutes
     * have passed.
     */
    private void updateWifiView(boolean isWifiConnected) {
        wifiIcon.setEnabled(isWifiConnected);
        wifiText.setEnabled(isWifiConnected);

        if (isWifiConnected) {
            boolean needRefresh = isRefreshDue(WIFI_ACCELERATE_TIME_KEY);
            boolean highlight = !memoryCleanHighlighted && !batteryHighlighted && wifiAccelerateAvailable && needRefresh;
            wifiIcon.setBackgroundResource(highlight ? R.drawable.lockersdk_outside_sdk_light : R.drawable.lockersdk_outside_sdk_dark);
            wifiIcon.setText(highlight ? "较慢" : "正常");
            wifiText.setText("WiFi加速");
            wifiIcon.setAlpha(highlight ? 1f : 0.6f);
            wifiText.setAlpha(highlight ? 1f : 0.6f);
        } else {
            wifiIcon.setBackgroundResource(R.drawable.lockersdk_outside_sdk_dark);
            wifiIcon.setText("");
            wifiText.setText("WiFi未连接");
            wifiIcon.setAlpha(0.6f);
            wifiText.setAlpha(0.6f);
        }
    }

    private boolean isInteractionAllowed() {
        // Becomes true once more than 2000 ms have passed since inflation.
        return slideAlwaysEnabled || (System.currentTimeMillis() - viewStartTime > SLIDE_GRACE_MS);
    }

    private void exitLockerScreen() {
        if (lockerScreenListener != null) {
            lockerScreenListener.lockerScreenExit();
        }
    }

    /**
     * Swiping the ad strip is off until setScrollEnabled(true). A left swipe hides the strip, and
     * a right swipe opens the first child ad and then hides it.
     */
    private void initAdViews() {
        adContainer = findViewById(R.id.fl_ad_layout);
        bottomAdContainer = findViewById(R.id.bottom_ad_container);
        scrollAdContainer = findViewById(R.id.scroll_h_ad_container);
        scrollAdContainer.setScrollEnabled(false);
        scrollAdContainer.setScrollSelectListener(new HorizontalScrollerSelectView.ScrollSelectListener() {
            @Override
            public void onLeftSelected() {
                bottomAdContainer.setVisibility(View.INVISIBLE);
                if (lockerScreenListener != null) {
                    lockerScreenListener.uploadEvent("左滑关闭广告", null);
                }
            }

            @Override
            public void onRightSelected() {
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    // The first child is the ad view added by onAdLoaded.
                    AdViewRecycler.openAd(adContainer.getChildAt(0));
                }

                bottomAdContainer.setVisibility(View.INVISIBLE);
                if (lockerScreenListener != null) {
                    lockerScreenListener.uploadEvent("右滑打开广告", null);
                }
            }
        });
    }

    /**
     * Loads only when the context is an Activity, because AdLoader takes one. A loaded native ad
     * replaces anything already in adContainer, and the strip becomes visible either way.
     */
    private void loadNativeAd() {
        if (getContext() instanceof Activity) {
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(adContainer);
            final AdLoader loader = new AdLoader((Activity) getContext(), "46", params);
            loader.setAdListener(new AdLoadListener() {
                @Override
                public void onAdClosed() {
                    bottomAdContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e("***", "*** onAdFailed = " + s);
                }

                @Override
                public void onAdLoaded() {
                    if (loader != null && loader.getNativeAd() != null) {
                        final NativeAd ad = loader.getNativeAd();
                        NativeAdViewBinder nativeAdViewBinder = new NativeAdViewBinder(getContext(), adContainer);
                        nativeAdViewBinder.bindAd(ad);
                        adContainer.removeAllViews();
                        adContainer.addView(nativeAdViewBinder.getAdView());
                    } else {
                        // Without a native ad, the loader renders through its own show(), using
                        // the banner container set on params.
                        loader.show();
                    }
                    bottomAdContainer.setVisibility(View.VISIBLE);
                }
            });
            loader.load();
        }
    }

    /**
     * Call once when the view is discarded. It unregisters the receiver from onFinishInflate,
     * drops the listener so later callbacks do nothing, and stops the unlock hint view.
     */
    public void release() {
        if (statusReceiver != null) {
            appContext.unregisterReceiver(statusReceiver);
        }

        lockerScreenListener = null;

        GradientShaderTextView textView = findViewById(R.id.slide_to_unlock);
        if (textView != null) {
            textView.stop();
        }
    }

    /**
     * Resets the swipe selector. A new ad is loaded only when the strip is not visible, so an ad
     * already on screen is not replaced.
     */
    public void refreshAdContainer() {
        if (scrollAdContainer != null) {
            scrollAdContainer.reset();
        }
        if (bottomAdContainer != null && bottomAdContainer.getVisibility() != View.VISIBLE) {
            loadNativeAd();
        }

    }

    @Override
    public void onAdTouchIdle() {

    }

    @Override
    public void onPageShown() {
        clearTouchState();
    }

    @Override
    public void onPageHidden() {
        clearTouchState();
    }

    private void clearTouchState() {
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onAdProgress(int progress) {
    }


    /**
     * Shows a random percentage from 70–90 when cleaning is due, otherwise from 35–50, and records
     * the highlight that the battery and Wi-Fi tiles read.
     */
    private void updateMemoryCleanView(boolean isNewMemory) {
        memoryCleanHighlighted = isNewMemory;
        int random = isNewMemory ? RandomUtils.randomInt(70, 90) : RandomUtils.randomInt(35,
                50);

        memoryCleanIcon.setText(random + "%");
        memoryCleanIcon.setBackgroundResource(isNewMemory ? R.drawable.lockersdk_outside_sdk_light : R.drawable.lockersdk_outside_sdk_dark);
        memoryCleanIcon.setAlpha(isNewMemory ? 1f : 0.6f);
        memoryCleanText.setAlpha(isNewMemory ? 1f : 0.6f);
    }

    /**
     * A missing or non-positive timestamp counts as due. Otherwise the tile is due after 1,200,000
     * ms (20 minutes); a tap 19 minutes ago means it is not due.
     */
    private boolean isRefreshDue(String key) {
        long lastTime = SPUtils.getInstance().getLong(key, 0L);
        if (lastTime <= 0) {
            return true;
        }
        return System.currentTimeMillis() - lastTime >= 20 * 60 * 1000;
    }


    /**
     * Interpolates from the current offset to targetX and writes horizontalOffset on each frame.
     * Duration scales with distance: width 1080, from 400 to 1080, gives 680/1080 × 1000 ≈ 629 ms.
     * With exitOnEnd, the end fires the exit and then LockerCallback.onUnlock, and only when a
     * listener is set.
     */
    private void animateHorizontalSlide(final View targetView, final int targetX, final boolean exitOnEnd) {
        final float startOffset = horizontalOffset;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                horizontalOffset = startOffset + (targetX - startOffset) * interpolatedTime;
                targetView.scrollTo((int) (-horizontalOffset), 0);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                touchState = STATE_ANIMATING;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                touchState = STATE_IDLE;
                if (exitOnEnd) {
                    if (lockerScreenListener != null) {
                        lockerScreenListener.lockerScreenExit();

                        LockerCallback lockerCallback = LockScreenManager.getInstance(getContext())
                                .getLockerCallback();
                        if (lockerCallback != null) {
                            lockerCallback.onUnlock();
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        float distance = Math.abs(targetX - startOffset);
        float ratio = distance / getMeasuredWidth();
        animation.setDuration((long) (SLIDE_MS_PER_SCREEN * ratio));
        if (targetX < startOffset) {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        } else {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        }

        // The animation runs on this view while the scroll is applied to targetView; onTouch
        // passes this same view, since it is its own touch listener.
        startAnimation(animation);
    }


    /**
     * Charging overrides the level. Otherwise ≤30 uses the 20 icon, ≤60 the 50 icon, ≤94 the 70
     * icon, and anything above uses the 100 icon; for example, 45% shows the 50 icon.
     */
    private void updateBatteryIcon(int percent) {
        boolean charging = BatteryMonitor.getInstance(appContext).isCharging();
        if (charging) {
            batteryIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lockersdk_outside_battery_charging, 0, 0);
        } else if (percent <= 30) {
            batteryIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lockersdk_outside_battery_20, 0, 0);
        } else if (percent <= 60) {
            batteryIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lockersdk_outside_battery_50, 0, 0);
        } else if (percent <= 94) {
            batteryIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lockersdk_outside_battery_70, 0, 0);
        } else {
            batteryIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lockersdk_outside_battery_100, 0, 0);
        }
    }

    /**
     * Same interpolation and distance-scaled duration as the horizontal slide, measured against
     * the height; a 60 px bounce on a height of 1920 lasts about 31 ms. ScrollEndListener decides
     * what follows.
     */
    final void animateVerticalSlide(final View targetView, final int targetY, final boolean exitOnEnd, final boolean resetOnEnd) {
        final float startOffset = verticalOffset;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                verticalOffset = startOffset + (targetY - startOffset) * interpolatedTime;
                targetView.scrollTo(0, (int) verticalOffset);
            }
        };
        animation.setAnimationListener(new ScrollEndListener(this, exitOnEnd, targetView, resetOnEnd));

        float distance = Math.abs(targetY - startOffset);
        float ratio = distance / getMeasuredHeight();
        animation.setDuration((long) (SLIDE_MS_PER_SCREEN * ratio));
        if (targetY < startOffset) {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        } else {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        }

        startAnimation(animation);
    }


    /**
     * 获取控件在屏幕上的矩形区域
     */
    private RectF getViewRect(View view) {
        int[] globalPosition = new int[2];
        view.getLocationOnScreen(globalPosition);
        return new RectF(globalPosition[0],
                globalPosition[1],
                globalPosition[0] + view.getWidth(),
                globalPosition[1] + view.getHeight());
    }


    /**
     * 判断某个坐标是不是在控件内部
     */
    private boolean isPointInView(View view, float x, float y) {
        // A missing view never counts as hit.
        if (view == null) {
            return false;
        }
        RectF rect = getViewRect(view);
        return rect.contains(x, y);
    }

    public void setLockerScreenListener(LockScreenCallback listener) {
        this.lockerScreenListener = listener;
    }


    /**
     * Does nothing before inflation, because scrollAdContainer is bound in onFinishInflate.
     */
    public void setScrollEnabled(boolean enabled) {
        if (scrollAdContainer != null) {
            scrollAdContainer.setScrollEnabled(enabled);
        }
    }
}
