/*
 * Builds a lock-screen layout that shows a clock with a lunar date line, three cleanup status
 * balls, a self-reloading ad slot and a gesture-driven unlock area. onFinishInflate binds every
 * view, wires the listeners, fills the clock and balls, and starts a looping fade on the slide
 * hint; refresh() loads the ad again and redraws when the screen is shown again. Touches on the
 * unlock view run through an idle/horizontal/vertical/animating state machine whose settle
 * animations report exit or unlock to the callback. Cleanup times saved through SPUtils are shared
 * by the ball refresh and the click handlers, so a cleanup click calms that ball for five minutes.
 * release() clears the callback and stops the hint fade.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obraren.sceneadsdk.lockscreen.view.BallProgressView;
import com.obraren.sceneadsdk.lockscreen.view.LockerScreenListeners;
import com.obraren.sceneadsdk.view.HorizontalScrollerSelectView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AdViewRecycler;
import unnamed.EventTracker;
import unnamed.HandlerUtils;
import unnamed.LockerCallback;
import unnamed.LunarCalendar;
import unnamed.RandomUtils;

/** Lock screen view with cleaning shortcuts, a swipeable ad area and slide-to-unlock gestures. */
public class LockerScreenOutsideSdkView2 extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, LockerScreenListeners.LockerScreenCallback {

    /**
     * SPUtils keys holding the millisecond time of the last cleanup of each kind; canClean reads
     * them and onClick writes them.
     */
    public static final String LAST_BATTERY_TIME = "lastBatteryTime";
    public static final String LAST_JUNK_CLEAN_TIME = "lastJunkCleanTime";
    public static final String LAST_MEMORY_CLEAN_TIME = "lastMemoryCleanTime";

    /**
     * Wait after each successful ad load before adLoadRunnable loads again, so the ad keeps
     * rotating until removeLoadCallbacks cancels the pending run.
     */
    private static final long AD_RELOAD_DELAY_MS = 10_000L;


    /**
     * Gesture states for onTouch; STATE_ANIMATING is set by the scroll animations' start listener,
     * and while it holds, onTouch swallows every event.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_HORIZONTAL = 1;
    private static final int STATE_VERTICAL = 2;
    private static final int STATE_ANIMATING = 3;

    // Equivalent to 1/1.5
    private static final float SWIPE_RATIO_THRESHOLD = 2F / 3F;
    /**
     * Settle duration for a full width or height; shorter moves scale linearly, e.g. 300 px of a
     * 1080 px view gives (long)(300/1080*1000) = 277 ms.
     */
    private static final int ANIMATION_FULL_MS = 1000;

    /**
     * Pause after an icon-driven upward unlock before the view scrolls back to rest.
     */
    private static final long SCROLL_BACK_DELAY_MS = 500L;
    /**
     * Drags in the first two seconds after inflation are dropped unless ignoreTimeout is set; see
     * isTouchAllowed.
     */
    private static final long TOUCH_TIMEOUT_MS = 2000L;

    private Context appContext;

    LockScreenCallback callback;

    /**
     * A drag must pass this platform slop, in pixels, before a direction is chosen.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Position where the drag direction was chosen; offsets are measured from here, so the slop
     * distance is not added to the scroll.
     */
    private float dragStartX;
    private float dragStartY;
    /**
     * Current scroll amounts, shared by onTouch and the animations, which always start from the
     * value left here.
     */
    private float verticalOffset;
    private float horizontalOffset;
    private float settleOffset;
    /**
     * Upward bump, in pixels, for a tap on the phone or camera icon, read from a dimension
     * resource in onFinishInflate.
     */
    private int moveDistance;

    private TextView timeText;
    private TextView dateText;
    private BallProgressView memoryBall;
    private TextView memoryText;
    private ImageView memoryIcon;
    private BallProgressView junkBall;
    private TextView junkText;
    private ImageView junkIcon;
    private BallProgressView batteryBall;
    private TextView batteryText;
    private ImageView batteryIcon;
    private FrameLayout adContainer;
    private View bottomAdContainer;
    private HorizontalScrollerSelectView scrollAdView;
    private View rightToUnlockView;
    private ImageView phoneCallIcon;
    private ImageView takePhotoIcon;
    TextView slideToUnlockText;

    /**
     * Reset to idle on every up or cancel; only the animation listeners set STATE_ANIMATING.
     */
    int state = STATE_IDLE;
    /**
     * Set on ACTION_DOWN from screen coordinates; they decide whether an upward drag may scroll
     * and which exit callback fires.
     */
    boolean phoneCallTouched = false;
    boolean takePhotoTouched = false;

    /**
     * Set in onFinishInflate; the base for the two-second touch timeout.
     */
    private long startTime = 0;
    private boolean ignoreTimeout = false;

    /**
     * Created lazily and set back to null by stopSlideAnimation, so the next start builds a fresh
     * animator.
     */
    private ValueAnimator slideAnimator;

    /**
     * Keeps the application context and reads the touch slop; child views are not bound until
     * onFinishInflate.
     */
    public LockerScreenOutsideSdkView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context.getApplicationContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * One runnable instance, so removeLoadCallbacks can cancel the reload that onAdLoaded posts.
     */
    private Runnable adLoadRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * Scrolling starts disabled until setScrollEnabled(true). A left selection hides the ad area
     * and reports it. A right selection opens the ad view first, then hides the area.
     */
    private void setupAdViews() {
        adContainer = findViewById(R.id.fl_ad_layout);
        bottomAdContainer = findViewById(R.id.bottom_ad_container);
        scrollAdView = findViewById(R.id.scroll_h_ad_container);
        scrollAdView.setScrollEnabled(false);
        scrollAdView.setScrollSelectListener(new HorizontalScrollerSelectView.ScrollSelectListener() {
            @Override
            public void onLeftSelected() {
                bottomAdContainer.setVisibility(INVISIBLE);
                if (callback != null) {
                    callback.uploadEvent("左滑关闭广告", null);
                }
            }
            @Override
            public void onRightSelected() {
                // Only the first child, the one onAdLoaded put there, is opened; with an empty
                // container nothing opens but the area is still hidden.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    AdViewRecycler.openAd(adContainer.getChildAt(0));
                }
                bottomAdContainer.setVisibility(INVISIBLE);
                if (callback != null) {
                    callback.uploadEvent("右滑打开广告", null);
                }
            }
        });
    }

    /**
     * Loads only when the host context is an Activity, because AdLoader takes one; otherwise
     * nothing loads and no reload is queued.
     */
    private void loadAd() {
        if (getContext() instanceof Activity){

            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(adContainer);
            final AdLoader adLoader = new AdLoader((Activity) getContext(), "46", params);
            adLoader.setAdListener(new AdLoadListener() {

                @Override
                public void onAdClosed() {
                    bottomAdContainer.setVisibility(INVISIBLE);
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e("***", "*** onAdFailed = " + message);
                }

                @Override
                public void onAdLoaded() {
                    if (adContainer == null) {
                        return;
                    }

                    // 创建自渲染广告图
                    if (adLoader != null && adLoader.getNativeAd() != null) {

                        // When native ad data is available, a bound view replaces any earlier ad
                        // in the container; otherwise show() lets the loader render into the
                        // banner container passed in params.
                        NativeAd nativeAd = adLoader.getNativeAd();

                        NativeAdViewBinder adViewBinder = new NativeAdViewBinder(getContext(), adContainer);
                        adViewBinder.bindAd(nativeAd);

                        adContainer.removeAllViews();
                        adContainer.addView(adViewBinder.getAdView());

                    } else {
                        adLoader.show();
                    }

                    // The ad area becomes visible only after a successful load; closing or swiping
                    // hides it again. The next load is then queued.
                    bottomAdContainer.setVisibility(VISIBLE);

                    // 重新加载广告
                    HandlerUtils.postDelayed(adLoadRunnable, AD_RELOAD_DELAY_MS);
                }
            });
            // Loading is asynchronous; results arrive only through the listener above.
            adLoader.load();
        }
    }

    private void refreshAll() {
        refreshMemoryView();
        refreshJunkView();
        refreshBatteryView();
    }

    /**
     * The battery ball shows alert text and alert state while a cleanup is due, and the icon
     * otherwise; progress stays full in both cases.
     */
    private void refreshBatteryView() {
        boolean canClean = canClean(LAST_BATTERY_TIME);

        batteryBall.setTextWithStyle(canClean ? "耗电快" : "", 12, Typeface.DEFAULT_BOLD);
        batteryBall.setProgress(1);
        batteryBall.setAlert(canClean);
        batteryIcon.setVisibility(canClean ? GONE : VISIBLE);
    }

    /**
     * Same pattern as the battery ball, keyed on the junk cleanup time.
     */
    private void refreshJunkView() {
        boolean canClean = canClean(LAST_JUNK_CLEAN_TIME);

        junkBall.setTextWithStyle(canClean ? "空间不足" : "", 12, Typeface.DEFAULT_BOLD);
        junkBall.setProgress(1);
        junkBall.setAlert(canClean);
        junkIcon.setVisibility(canClean ? GONE : VISIBLE);
    }

    /**
     * The memory figure is random: drawn from 70–100 when a cleanup is due, 50–70 otherwise. For
     * example, 85 shows "85%" and progress 0.85.
     */
    private void refreshMemoryView() {
        boolean canClean = canClean(LAST_MEMORY_CLEAN_TIME);

        int percent;
        if (canClean) {
            percent = RandomUtils.randomInt(70, 100);
        } else {
            percent = RandomUtils.randomInt(50, 70);
        }

        // The asset font is loaded again on each refresh.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/DIN Alternate Bold.ttf");

        memoryBall.setTextWithStyle(percent + "%", 15, typeface);
        memoryBall.setProgress((float) percent / 100);
        memoryBall.setAlert(canClean);
    }

    /**
     * Time is 24-hour HH:mm. The month is zero-padded but the day is not, e.g. March 5 becomes
     * "03/5" followed by the Chinese weekday, then a second line with the lunar month and day.
     */
    private void refreshTimeAndDate() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String timeString = timeFormat.format(date);
        timeText.setText(timeString);

        Calendar calendar = Calendar.getInstance();
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        String dateString = String.format("%s/%s %s\n农历%s月%s",
                formatWithMinDigits(calendar.get(Calendar.MONTH) + 1, 2),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.SIMPLIFIED_CHINESE),
                lunarCalendar.getLunarMonth(), lunarCalendar.getLunarDay());
        dateText.setText(dateString);
    }

    /**
     * startTime is set first, so the touch timeout counts from inflation. Views must be bound
     * before setupAdViews and the refresh calls, which dereference them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startTime = System.currentTimeMillis();
        moveDistance = getResources().getDimensionPixelSize(R.dimen.lockersdk_lock_screen_function_button_click_move_distance);

        timeText = findViewById(R.id.lock_screen_time);
        dateText = findViewById(R.id.lock_screen_date);

        memoryBall = findViewById(R.id.ball_lock_screen_memory_clean);
        memoryText = findViewById(R.id.lock_screen_memory_clean_text);
        memoryIcon = findViewById(R.id.lock_screen_memory_clean_icon);
        junkBall = findViewById(R.id.ball_lock_screen_junk_clean);
        junkText = findViewById(R.id.lock_screen_junk_clean_text);
        junkIcon = findViewById(R.id.lock_screen_junk_clean_icon);
        batteryBall = findViewById(R.id.ball_lock_screen_battery);
        batteryText = findViewById(R.id.lock_screen_battery_text);
        batteryIcon = findViewById(R.id.lock_screen_battery_icon);

        phoneCallIcon = findViewById(R.id.lock_screen_phone_call);
        takePhotoIcon = findViewById(R.id.lock_screen_take_photo);
        slideToUnlockText = findViewById(R.id.slide_to_unlock);
        rightToUnlockView = findViewById(R.id.lock_screen_right_to_unlock);

        memoryBall.setOnClickListener(this);
        memoryText.setOnClickListener(this);
        junkBall.setOnClickListener(this);
        junkText.setOnClickListener(this);
        batteryBall.setOnClickListener(this);
        batteryText.setOnClickListener(this);

        // Only the right-to-unlock view gets touches, and the gestures scroll that view's content,
        // not this layout.
        rightToUnlockView.setOnTouchListener(this);

        setupAdViews();
        refreshTimeAndDate();
        refreshAll();

        startSlideAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Always returns true, so the unlock view consumes the whole down/move/up sequence.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (state == STATE_ANIMATING) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                // Raw screen coordinates are used because the icons need not lie inside v; they
                // are compared against each icon's on-screen rectangle.
                takePhotoTouched = isPointInView(takePhotoIcon, event.getRawX(), event.getRawY());
                phoneCallTouched = isPointInView(phoneCallIcon, event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Rightward movement past the slop is checked before upward movement; leftward or
                // downward movement never starts a gesture.
                if (state == STATE_IDLE) {
                    if (x - downX > touchSlop) {
                        state = STATE_HORIZONTAL;
                        dragStartX = x;
                    } else if (downY - y > touchSlop) {
                        state = STATE_VERTICAL;
                        dragStartY = y;
                    }
                } else if (state == STATE_HORIZONTAL) {
                    // Inside the timeout the drag falls back to idle, and later moves in the same
                    // gesture test direction again from the original down point.
                    if (!isTouchAllowed()) {
                        state = STATE_IDLE;
                    } else {
                        horizontalOffset = x - dragStartX;
                        // Clamped so dragging back past the start never scrolls the content left;
                        // a negative scrollTo x shifts the content right.
                        if (horizontalOffset < 0) {
                            horizontalOffset = 0;
                        }
                        v.scrollTo((int) -horizontalOffset, 0);
                    }
                } else if (state == STATE_VERTICAL) {
                    if (!isTouchAllowed()) {
                        state = STATE_IDLE;
                    } else if (phoneCallTouched || takePhotoTouched) {
                        verticalOffset = dragStartY - y;
                        if (verticalOffset < 0) {
                            verticalOffset = 0;
                        }
                        v.scrollTo(0, (int) verticalOffset);
                    } else {
                        // ignore vertical move since no iconTouched
                        state = STATE_IDLE;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_IDLE) {
                    // A tap with no gesture on an icon bumps the view up by moveDistance;
                    // scrollBack then returns it to 0 when that animation ends.
                    if (phoneCallTouched || takePhotoTouched) {
                        animateScrollY(v, moveDistance, false, true);
                    }
                } else if (state == STATE_HORIZONTAL) {
                    // For example, width 1000 and offset 700 gives 0.7 ≥ 2/3, so the view settles
                    // to 1000 and unlocks; offset 600 gives 0.6, so it slides back to 0.
                    if (horizontalOffset / v.getMeasuredWidth() < SWIPE_RATIO_THRESHOLD) {
                        if (horizontalOffset != 0) {
                            animateScrollX(v, 0, false);
                        }
                    } else {
                        if (horizontalOffset != v.getMeasuredWidth()) {
                            animateScrollX(v, v.getMeasuredWidth(), true);
                        }
                    }
                } else if (state == STATE_VERTICAL) {
                    // Same two-thirds rule against the height; reaching the top fires the icon's
                    // exit callback.
                    if (verticalOffset / v.getMeasuredHeight() < SWIPE_RATIO_THRESHOLD) {
                        if (verticalOffset != 0) {
                            animateScrollY(v, 0, false, false);
                        }
                    } else {
                        if (verticalOffset != v.getMeasuredHeight()) {
                            animateScrollY(v, v.getMeasuredHeight(), true, false);
                        }
                    }
                }
                // Returning to idle here is safe because the animation start listener moves the
                // state to animating.
                state = STATE_IDLE;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * For example, with startTime T, a move at T+1500 ms returns false and a move at T+2500 ms
     * returns true.
     */
    private boolean isTouchAllowed() {
        return ignoreTimeout || System.currentTimeMillis() - startTime > TOUCH_TIMEOUT_MS;
    }

    private void notifyExit() {
        if (callback != null) {
            callback.lockerScreenExit();
        }
    }

    @Override
    public void onCancel() {
        handleEvent();
    }

    @Override
    public void onFinish() {
        handleEvent();
    }

    /**
     * With the callback cleared, later animation ends report no exit or unlock. The pending ad
     * reload is cancelled separately by removeLoadCallbacks.
     */
    public void release() {
        callback = null;
        stopSlideAnimation();
    }

    public void removeLoadCallbacks() {
        HandlerUtils.removeCallbacks(adLoadRunnable);
    }

    /**
     * Resets the ad scroller and starts a fresh load, then redraws the clock and balls.
     */
    public void refresh() {
        if (scrollAdView != null) {
            scrollAdView.reset();
        }
        loadAd();
        refreshTimeAndDate();
        refreshAll();
    }

    public void setCallback(LockScreenCallback callback) {
        this.callback = callback;
    }

    /**
     * Before setupAdViews has run, scrollAdView is null and this call does nothing.
     */
    public void setScrollEnabled(boolean enabled) {
        if (scrollAdView != null) {
            scrollAdView.setScrollEnabled(enabled);
        }
    }

    /**
     * True when no time was ever saved (0) or at least 300000 ms (five minutes) have passed. For
     * example, a cleanup four minutes ago gives false.
     */
    private boolean canClean(String lastCleanTime) {
        long time = SPUtils.getInstance().getLong(lastCleanTime, 0L);
        return time <= 0 || System.currentTimeMillis() - time >= 300000L;
    }

    /**
     * For example, (3, 2) gives "03" and (12, 2) gives "12"; grouping is off, so 1234 has no
     * separator. Digits follow the default locale.
     */
    public static String formatWithMinDigits(long value, int minDigits) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumIntegerDigits(minDigits);
        return numberFormat.format(value);
    }

    /**
     * Each frame writes the interpolated value back into horizontalOffset, so a later gesture or
     * animation starts from where this one stopped. The Animation runs on this layout only for
     * timing; the movement is applied to target with scrollTo. An unlocking end calls
     * lockerScreenExit and then the manager's LockerCallback.onUnlock, but only while a callback
     * is set.
     */
    private void animateScrollX(final View target, final int targetX, final boolean unlock) {
        final float startX = horizontalOffset;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                horizontalOffset = startX + (targetX - startX) * interpolatedTime;
                target.scrollTo((int) -horizontalOffset, 0);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                state = STATE_ANIMATING;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = STATE_IDLE;
                if (unlock) {
                    if (callback != null) {
                        callback.lockerScreenExit();
                        LockerCallback lockerCallback = LockScreenManager.getInstance(getContext()).getLockerCallback();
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

        float distance = targetX - startX;
        // A zero distance gives a zero duration; onTouch skips the call when the offset already
        // equals the target.
        animation.setDuration((long) (Math.abs(distance) / target.getMeasuredWidth() * ANIMATION_FULL_MS));
        if (targetX < startX) {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        } else {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        }
        startAnimation(animation);
    }

    /**
     * Same interpolation as animateScrollX, on the vertical axis. An unlocking end fires the left
     * or right exit depending on which icon was touched, then scrolls back after 500 ms.
     * scrollBack starts the return at once. The return run passes false for both flags, so the
     * chain ends there.
     */
    final void animateScrollY(final View target, final int targetY, final boolean unlock, final boolean scrollBack) {
        final float startY = verticalOffset;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                verticalOffset = startY + (targetY - startY) * interpolatedTime;
                target.scrollTo(0, (int) verticalOffset);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                state = STATE_ANIMATING;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = STATE_IDLE;
                if (unlock) {
                    if (callback != null) {
                        if (phoneCallTouched) {
                            callback.slideLockScreenOutFromLeft();
                        } else if (takePhotoTouched) {
                            callback.slideLockScreenOutFromRight();
                        }
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateScrollY(target, 0, false, false);
                        }
                    }, SCROLL_BACK_DELAY_MS);
                }
                if (scrollBack) {
                    animateScrollY(target, 0, false, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        float distance = targetY - startY;
        animation.setDuration((long) (Math.abs(distance) / target.getMeasuredHeight() * ANIMATION_FULL_MS));
        if (targetY < startY) {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        } else {
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        }
        startAnimation(animation);
    }

    /**
     * Builds the view's bounds in screen coordinates, matching the raw event coordinates used in
     * onTouch.
     */
    private RectF getScreenRect(View view) {
        int[] positionOnScreen = new int[2];
        view.getLocationOnScreen(positionOnScreen);
        return new RectF(positionOnScreen[0], positionOnScreen[1], positionOnScreen[0] + view.getWidth(), positionOnScreen[1] + view.getHeight());
    }

    /**
     * A null view counts as a miss, so a missing icon never enables vertical drags.
     */
    private boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        RectF rectF = getScreenRect(view);
        return rectF.contains(x, y);
    }

    private void handleEvent() {
    }

    @Override
    public void onStart() {}

    @Override
    public void onProgress(int progress) {}

    @Override
    public void onClick() {}

    /**
     * The keyframes 0.5, 0, 0, 0.5 are evenly spaced over 6000 ms, about 2000 ms each: fade the
     * hint out, hold it invisible, fade it back in, repeating forever. An existing animator is
     * reused.
     */
    private void startSlideAnimation() {
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(0.5f, 0, 0, 0.5f);
            slideAnimator.setInterpolator(new LinearInterpolator());
            slideAnimator.setRepeatMode(ValueAnimator.RESTART);
            slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            slideAnimator.setDuration(3000 * 2);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (slideToUnlockText == null) {
                        return;
                    }
                    float progress = (float) animation.getAnimatedValue();
                    slideToUnlockText.setAlpha(progress);
                }
            });
        }
        slideAnimator.start();
    }

    /**
     * Listeners are removed before cancel so no update fires during teardown; nulling the animator
     * makes the next start rebuild it.
     */
    private void stopSlideAnimation() {
        if (slideAnimator != null) {
            slideAnimator.removeAllUpdateListeners();
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }

    /**
     * For each cleanup kind, inside the five-minute window a toast is shown; otherwise the
     * matching outside page opens and the time is saved. The tracking event fires in both cases.
     * The balls redraw only on the next refresh.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ball_lock_screen_memory_clean
                || viewId == R.id.lock_screen_memory_clean_icon
                || viewId == R.id.lock_screen_memory_clean_text) {
            if (!canClean(LAST_MEMORY_CLEAN_TIME)) {
                Toast.makeText(getContext(), "手机内存已优化", Toast.LENGTH_SHORT).show();
            } else {
                SceneAdSdk.gotoOutsidePage(1);

                SPUtils.getInstance().put(LAST_MEMORY_CLEAN_TIME, System.currentTimeMillis());
            }
            EventTracker.getInstance(getContext()).trackEvent("锁屏悬浮样式页", "手机加速", "");
        } else if (viewId == R.id.ball_lock_screen_junk_clean
                || viewId == R.id.lock_screen_junk_clean_icon
                || viewId == R.id.lock_screen_junk_clean_text) {
            if (!canClean(LAST_JUNK_CLEAN_TIME)) {
                Toast.makeText(getContext(), "手机垃圾已清理", Toast.LENGTH_SHORT).show();
            } else {
                SceneAdSdk.gotoOutsidePage(4);

                SPUtils.getInstance().put(LAST_JUNK_CLEAN_TIME, System.currentTimeMillis());
            }
            EventTracker.getInstance(getContext()).trackEvent("锁屏悬浮样式页", "垃圾清理", "");
        } else if (viewId == R.id.ball_lock_screen_battery
                || viewId == R.id.lock_screen_battery_icon
                || viewId == R.id.lock_screen_battery_text) {
            if (!canClean(LAST_BATTERY_TIME)) {
                Toast.makeText(getContext(), "电量消耗已优化", Toast.LENGTH_SHORT).show();
            } else {
                SceneAdSdk.gotoOutsidePage(2);

                SPUtils.getInstance().put(LAST_BATTERY_TIME, System.currentTimeMillis());
            }
            EventTracker.getInstance(getContext()).trackEvent("锁屏悬浮样式页", "电量优化", "");
        }
        // Passes the click to Sensors Data auto-tracking, paired with the @SensorsDataInstrumented
        // annotation.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
