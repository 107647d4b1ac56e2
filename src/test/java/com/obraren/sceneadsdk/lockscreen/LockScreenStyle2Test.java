/*
 * Exercises the style-2 lock screen, which has balls for memory clean, junk clean and battery, a
 * slide-right unlock bar, a lunar date and a timed ad reload. It reuses the style-1 helpers for
 * starting, dragging and sliding up. setUp initialises the SDK and clears the stored tap times, so
 * every ball starts out due. tapOpensPage reports the type extra of the next started activity,
 * with 0 for none, so one assertion covers both a page opening and the toast case. The later tests
 * check layout overlap at a fixed screen size, ad reload timing against the paused state, and
 * lunar month and day names.
 */
package com.obraren.sceneadsdk.lockscreen;

import static com.obraren.sceneadsdk.lockscreen.LockScreenStyle1Test.drag;
import static com.obraren.sceneadsdk.lockscreen.LockScreenStyle1Test.slideUpFrom;
import static com.obraren.sceneadsdk.lockscreen.LockScreenStyle1Test.start;
import static com.obraren.sceneadsdk.lockscreen.LockScreenStyle1Test.waitOutGracePeriod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.LunarCalendar;

@RunWith(RobolectricTestRunner.class)
public class LockScreenStyle2Test {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app);
        SPUtils.getInstance().clear();
    }

    /**
     * Returns 0 when the tap started nothing; each call consumes the next started activity, so
     * successive calls see only their own tap.
     */
    private int tapOpensPage(LockScreenActivity activity, int ballId) {
        activity.findViewById(ballId).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? 0 : intent.getIntExtra("type", 0);
    }

    @Test
    public void lockScreenShowsTheBallsOpensPagesAndUnlocksOnASlideRight() throws Exception {
        boolean[] unlocked = {false};
        LockScreenManager.getInstance(app).setLockerCallback(() -> unlocked[0] = true);
        LockScreenActivity activity = start(2);

        String date = ((TextView) activity.findViewById(R.id.lock_screen_date)).getText().toString();
        // Line one is month/day and weekday, line two the lunar month and day; the separate junk
        // icon starts GONE.
        assertTrue(date, date.matches("\\d\\d/\\d+ 星期.\n农历.+月.+"));
        assertEquals(View.GONE, activity.findViewById(R.id.lock_screen_junk_clean_icon).getVisibility());

        // Each ball opens its page once, with its own type: 1 memory, 4 junk, 2 battery. A second
        // memory tap right after opens nothing and shows the toast instead, since its tap is
        // recent.
        assertEquals(1, tapOpensPage(activity, R.id.ball_lock_screen_memory_clean));
        assertEquals(4, tapOpensPage(activity, R.id.ball_lock_screen_junk_clean));
        assertEquals(2, tapOpensPage(activity, R.id.ball_lock_screen_battery));
        assertEquals(0, tapOpensPage(activity, R.id.ball_lock_screen_memory_clean));
        assertEquals("手机内存已优化", ShadowToast.getTextOfLatestToast());

        ViewGroup adLayout = activity.findViewById(R.id.fl_ad_layout);
        TestSupport.waitFor(() -> adLayout.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_ad_container).getVisibility());

        View slider = activity.findViewById(R.id.lock_screen_right_to_unlock);
        waitOutGracePeriod();
        // Unlike style 1, half the slider's width is not enough here; only a drag to 10 px short
        // of its right end unlocks.
        drag(slider, 10, 30, 10 + slider.getWidth() / 2f, 30);
        assertFalse(activity.isFinishing());
        drag(slider, 10, 30, slider.getWidth() - 10, 30);
        assertTrue(activity.isFinishing());
        assertTrue(unlocked[0]);
    }

    @Test
    public void slideUpFromTheCameraIconOpensTheCamera() throws Exception {
        LockScreenActivity activity = start(2);
        slideUpFrom(activity, R.id.lock_screen_take_photo);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * A 360x640 dp screen and native graphics give real sizes and positions, which the overlap
     * checks below depend on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelsStayWholeAboveTheAdWhenABallShowsItsTickAndTheAdEndsAboveTheIcons() throws Exception {
        // A battery tap time of now makes lock_screen_battery_icon visible, which is the tick
        // state this layout check needs.
        SPUtils.getInstance().put("lastBatteryTime", System.currentTimeMillis());
        LockScreenActivity activity = start(2);
        ViewGroup adLayout = activity.findViewById(R.id.fl_ad_layout);
        TestSupport.waitFor(() -> adLayout.getChildCount() > 0);
        // Idling after the ad arrives lets the layout pass that follows its insertion run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_screen_battery_icon).getVisibility());

        // All positions are window coordinates; each label's bottom must not pass the ad's top,
        // and the ad's bottom must not pass the top of the phone icon row.
        int adTop = top(adLayout);
        for (int label : new int[]{R.id.lock_screen_memory_clean_text, R.id.lock_screen_junk_clean_text,
                R.id.lock_screen_battery_text}) {
            View text = activity.findViewById(label);
            int bottom = top(text) + text.getHeight();
            assertTrue(bottom + " > " + adTop, bottom <= adTop);
        }
        int adBottom = adTop + adLayout.getHeight();
        int iconsTop = top(activity.findViewById(R.id.lock_screen_phone_call));
        assertTrue(adBottom + " > " + iconsTop, adBottom <= iconsTop);
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void ballIsDueAgainFiveMinutesAfterItsTap() {
        // Four minutes after its tap, junk is still recent: its icon shows and a tap gives a
        // toast. Five minutes after its tap, battery is due again: its icon is GONE and a tap
        // opens type 2.
        SPUtils.getInstance().put("lastJunkCleanTime", System.currentTimeMillis() - 4 * 60 * 1000);
        SPUtils.getInstance().put("lastBatteryTime", System.currentTimeMillis() - 5 * 60 * 1000);
        LockScreenActivity activity = start(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_screen_junk_clean_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lock_screen_battery_icon).getVisibility());

        assertEquals(0, tapOpensPage(activity, R.id.ball_lock_screen_junk_clean));
        assertEquals("手机垃圾已清理", ShadowToast.getTextOfLatestToast());
        assertEquals(2, tapOpensPage(activity, R.id.ball_lock_screen_battery));
    }

    @Test
    public void adReloadsEveryTenSecondsWhileThePageShowsAndTheClockIsFreshOnResume() throws Exception {
        // Built through a controller rather than start(), so that the test can pause and resume
        // the activity.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(app, LockScreenActivity.class).putExtra(LockScreenActivity.EXTRA_STYLE, 2)).setup();
        ViewGroup adLayout = controller.get().findViewById(R.id.fl_ad_layout);
        TestSupport.waitFor(() -> adLayout.getChildCount() > 0);
        View first = adLayout.getChildAt(0);

        // Ten seconds of looper time trigger the reload, after which the first child must be
        // replaced by a new view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> adLayout.getChildAt(0) != first);
        View second = adLayout.getChildAt(0);

        // While the activity is paused, 30 more seconds bring no reload, and the same view stays.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(second, adLayout.getChildAt(0));

        // Back on the page after the clock moved, the time follows it.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks an offset different from the current one, so HH:mm on the wall clock changes;
            // the finally block restores the zone for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+05:30" : "GMT"));
            controller.resume();
            TextView time = controller.get().findViewById(R.id.lock_screen_time);
            assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), time.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lunarDateNamesMonthAndDayInChineseNumerals() {
        // Each Gregorian date at noon maps to a lunar month and day. Days up to ten take the 初
        // prefix, 20 is 二十, days 21 to 29 use 廿, and a leap month is prefixed 闰.
        assertLunar(2024, Calendar.FEBRUARY, 10, "一", "初一");
        assertLunar(2024, Calendar.FEBRUARY, 29, "一", "二十");
        assertLunar(2024, Calendar.MARCH, 1, "一", "廿一");
        assertLunar(2023, Calendar.MARCH, 22, "闰二", "初一");
        assertLunar(2024, Calendar.DECEMBER, 8, "十一", "初八");
    }

    private static void assertLunar(int year, int month, int day, String lunarMonth, String lunarDay) {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the date clear of day boundaries in the default time zone that
        // Calendar.getInstance uses.
        calendar.set(year, month, day, 12, 0);
        LunarCalendar lunar = new LunarCalendar(calendar);
        assertEquals(lunarMonth, lunar.getLunarMonth());
        assertEquals(lunarDay, lunar.getLunarDay());
    }
}
