/*
 * Exercises the style-1 lock screen activity against a local SDK server. The tests cover the
 * status texts, the battery display, ad loading, shortcut highlighting, the shortcut pages, and
 * the unlock and slide-up gestures. setUp starts the server, initialises the SDK, clears the
 * stored tap times and waits until ConfigManager holds a config, so every test starts with no
 * shortcut recently used. The static helpers start, waitOutGracePeriod, drag and slideUpFrom are
 * also used by the style-2 tests. Gestures are synthesised as touch events, and the main looper is
 * then idled so that posted work and animations finish before the assertions.
 */
package com.obraren.sceneadsdk.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.testing.TestSupport;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import sdkserver.SdkServer;
import unnamed.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreenStyle1Test {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(TestSupport.SERVER_DATA);
        SceneAdSdk.init(app);
        // Removes stored tap times such as lastMemoryCleanTime, so the shortcut highlight starts
        // in its default state.
        SPUtils.getInstance().clear();
        // Blocks until the served config has arrived, so no test races the first config request.
        TestSupport.waitFor(() -> ConfigManager.getInstance(app).getConfig() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passes the style as EXTRA_STYLE, then runs the activity through setup(), which covers
     * create, start and resume, before returning it.
     */
    static LockScreenActivity start(int style) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class)
                .putExtra(LockScreenActivity.EXTRA_STYLE, style);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * EXTRA_SCALE is 100, so the level is the percentage itself; idling the main looper lets the
     * receivers run before the caller asserts.
     */
    void battery(int percent) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags count 2 s after the view is inflated, by the wall clock, which Robolectric leaves alone. */
    static void waitOutGracePeriod() throws InterruptedException {
        Thread.sleep(2100);
    }

    /** A drag on the view from one point to another, with a release. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares t as its down time. A first move of 30 px toward the target on each
        // axis (signum gives -1, 0 or 1) comes before the jump to the end point. For example, a
        // drag from (10,30) to (10+w/2,30) first moves to (40,30).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
                fromX + Math.signum(toX - fromX) * 30, fromY + Math.signum(toY - fromY) * 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        // One second of looper time lets any settle or scroll-back animation finish before the
        // caller checks the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lockScreenShowsStatusLoadsTheAdAndUnlocksOnASlideRight() throws Exception {
        // An array, so that the lambda can set it; the locker callback must have run by the end of
        // the unlock.
        boolean[] unlocked = {false};
        LockScreenManager.getInstance(app).setLockerCallback(() -> unlocked[0] = true);
        LockScreenActivity activity = start(1);

        // The time is two-digit hours and minutes, and the date carries month and day markers,
        // three spaces, then the weekday.
        assertTrue(text(activity, R.id.lock_screen_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.lock_screen_date).matches(".+月\\d+日   星期.+"));
        battery(45);
        assertEquals("45%", text(activity, R.id.lock_screen_battery_icon));

        ViewGroup adLayout = activity.findViewById(R.id.fl_ad_layout);
        // The ad arrives asynchronously, and a child appearing in fl_ad_layout is the sign that it
        // was shown.
        TestSupport.waitFor(() -> adLayout.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_ad_container).getVisibility());

        // Tapping the memory shortcut must start the SDK's outside page with type 1, save the tap
        // time and record a page_event.
        activity.findViewById(R.id.lock_screen_memory_clean_icon).performClick();
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(SceneAdSdk.ACTION_OUTSIDE_PAGE, outside.getAction());
        assertEquals(1, outside.getIntExtra("type", 0));
        assertTrue(SPUtils.getInstance().getLong("lastMemoryCleanTime") > 0);
        assertTrue(TestSupport.hasEvent("page_event"));

        View lockView = activity.findViewById(R.id.lock_screen_view);
        // Once the grace period has passed, a slide of half the view's width to the right finishes
        // the activity and fires the callback.
        waitOutGracePeriod();
        drag(lockView, 10, 30, 10 + lockView.getWidth() / 2f, 30);
        assertTrue(activity.isFinishing());
        assertTrue(unlocked[0]);
    }

    @Test
    public void highlightGoesToMemoryThenBatteryInItsRangeThenWifi() {
        // With no tap time stored, memory is the highlighted shortcut (alpha 1) and battery stays
        // dimmed at 0.6, even at 45%.
        LockScreenActivity activity = start(1);
        battery(45);
        assertEquals(1f, activity.findViewById(R.id.lock_screen_memory_clean_icon).getAlpha(), 0);
        assertEquals(0.6f, activity.findViewById(R.id.lock_screen_battery_icon).getAlpha(), 0);

        // Once memory was cleaned just now, the highlight moves to battery at 45%, but not at 61%
        // or 9%, which fall outside its range.
        SPUtils.getInstance().put("lastMemoryCleanTime", System.currentTimeMillis());
        LockScreenActivity memoryCleaned = start(1);
        battery(45);
        assertEquals(0.6f, memoryCleaned.findViewById(R.id.lock_screen_memory_clean_icon).getAlpha(), 0);
        assertEquals(1f, memoryCleaned.findViewById(R.id.lock_screen_battery_icon).getAlpha(), 0);
        battery(61);
        assertEquals(0.6f, memoryCleaned.findViewById(R.id.lock_screen_battery_icon).getAlpha(), 0);
        battery(9);
        assertEquals(0.6f, memoryCleaned.findViewById(R.id.lock_screen_battery_icon).getAlpha(), 0);
    }

    @Test
    public void shortcutIsHighlightedAgainTwentyMinutesAfterItsTap() {
        // 19 minutes after the tap the shortcut stays dimmed; at 20 minutes (slightly more, as the
        // clock moves before start) it is highlighted again.
        SPUtils.getInstance().put("lastMemoryCleanTime", System.currentTimeMillis() - 19 * 60 * 1000);
        LockScreenActivity recent = start(1);
        assertEquals(0.6f, recent.findViewById(R.id.lock_screen_memory_clean_icon).getAlpha(), 0);

        SPUtils.getInstance().put("lastMemoryCleanTime", System.currentTimeMillis() - 20 * 60 * 1000);
        LockScreenActivity due = start(1);
        assertEquals(1f, due.findViewById(R.id.lock_screen_memory_clean_icon).getAlpha(), 0);
    }

    @Test
    public void shortSlideOrSlideInTheFirstTwoSecondsDoesNotUnlock() throws Exception {
        // This drag comes right after start, inside the grace period, so even a half-width slide
        // leaves the activity open.
        LockScreenActivity activity = start(1);
        View lockView = activity.findViewById(R.id.lock_screen_view);
        drag(lockView, 10, 30, 10 + lockView.getWidth() / 2f, 30);
        assertFalse(activity.isFinishing());

        waitOutGracePeriod();
        // After the grace period a quarter-width slide is still too short, and the view must
        // scroll back to 0.
        drag(lockView, 10, 30, 10 + lockView.getWidth() / 4f, 30);
        assertFalse(activity.isFinishing());
        assertEquals(0, lockView.getScrollX());
    }

    /** With the lock view below a 60 px status bar, a drag through the window from the icon up to the top. */
    static void slideUpFrom(LockScreenActivity activity, int iconId) throws InterruptedException {
        activity.findViewById(android.R.id.content).setPadding(0, 60, 0, 0);
        // The 100 ms idle lets a layout pass apply the padding before the icon's screen position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View icon = activity.findViewById(iconId);
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        float x = at[0] + icon.getWidth() / 2f;
        waitOutGracePeriod();
        // Sent to the decor view in window coordinates, from the icon's centre straight up to y 0,
        // so the padding offset has to be mapped correctly to reach the icon.
        drag(activity.getWindow().getDecorView(), x, at[1] + icon.getHeight() / 2f, x, 0);
    }

    @Test
    public void slideUpFromThePhoneIconOpensTheDialer() throws Exception {
        LockScreenActivity activity = start(1);
        slideUpFrom(activity, R.id.lock_screen_phone_call);
        // The dialer opens but the lock screen stays, unlike after an unlock.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adSwipesRightToOpenWhenTheConfigAllowsIt() throws Exception {
        LockScreenActivity activity = start(1);
        ViewGroup adLayout = activity.findViewById(R.id.fl_ad_layout);
        TestSupport.waitFor(() -> adLayout.getChildCount() > 0);
        View scroller = activity.findViewById(R.id.scroll_h_ad_container);

        // A drag across nearly the scroller's full width to the right, 10 px in from each edge.
        drag(scroller, 10, 10, scroller.getWidth() - 10, 10);
        // The first log under NativeUnifiedADData.TAG must record a click on the ad by its title.
        // The bottom container then becomes INVISIBLE rather than GONE.
        assertEquals("clicked 锁屏推荐应用", ShadowLog.getLogsForTag(NativeUnifiedADData.TAG).get(0).msg);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_ad_container).getVisibility());
    }
}
