package com.obraren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.obraren.main.view.SplashScreen;
import com.obraren.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @After
    public void tearDown() {
        System.clearProperty("qq.ads.data");
    }

    private static void setSwitch(String prefs, String key, boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    @Test
    public void splashShowsTheAdAndFinishesOnItsClick() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SplashScreen splash = activity.findViewById(R.id.splash_screen);
        ViewGroup adContainer = activity.findViewById(R.id.sdk_container);

        TestSupport.waitFor(() -> adContainer.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_default_pic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slogan_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.app_content).getVisibility());
        // Shown, so the timeout no longer finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertFalse(TestSupport.hasEvent("kptimeout"));

        adContainer.findViewById(com.obraren.sceneadsdk.R.id.tv_ad_btn).performClick();

        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_content).getVisibility());
    }

    @Test
    public void switchedOffOrSkippedSplashFinishesWithoutAnAd() {
        setSwitch("ad_config", "splash_ad_enabled", false);
        LaunchActivity off = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.GONE, off.findViewById(R.id.splash_screen).getVisibility());
        assertEquals(View.VISIBLE, off.findViewById(R.id.app_content).getVisibility());

        setSwitch("ad_config", "splash_ad_enabled", true);
        setSwitch("app_switch", "splash_ad_skipped", true);
        LaunchActivity skipped = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, skipped.findViewById(R.id.splash_screen).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, skipped.findViewById(R.id.splash_screen).getVisibility());
        assertEquals(0, ((ViewGroup) skipped.findViewById(R.id.sdk_container)).getChildCount());
    }

    @Test
    public void noAdFinishesAtOnce() throws Exception {
        File data = File.createTempFile("ads", ".json");
        Files.write(data.toPath(), "{}".getBytes());
        System.setProperty("qq.ads.data", data.getPath());

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.splash_screen).getVisibility() == View.GONE);
        assertFalse(TestSupport.hasEvent("kptimeout"));
    }

    @Test
    public void adNotShownTimesOutAfterTenSeconds() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).create();
        SplashScreen splash = controller.get().findViewById(R.id.splash_screen);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(TestSupport.hasEvent("kptimeout"));
    }

    @Test
    public void timeoutSwitchedOffOrCancelledKeepsTheSplash() {
        setSwitch("app_switch", "ad_timeout_enabled", false);
        SplashScreen noTimeout = Robolectric.buildActivity(LaunchActivity.class).create().get()
                .findViewById(R.id.splash_screen);
        setSwitch("app_switch", "ad_timeout_enabled", true);
        SplashScreen cancelled = Robolectric.buildActivity(LaunchActivity.class).create().get()
                .findViewById(R.id.splash_screen);
        cancelled.cancelTimeout();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, noTimeout.getVisibility());
        assertEquals(View.VISIBLE, cancelled.getVisibility());
        assertFalse(TestSupport.hasEvent("kptimeout"));
    }

    @Test
    public void forceShowAdShowsTheFinishedSplashAgain() throws Exception {
        setSwitch("ad_config", "splash_ad_enabled", false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SplashScreen splash = activity.findViewById(R.id.splash_screen);
        assertEquals(View.GONE, splash.getVisibility());

        splash.forceShowAd();
        assertEquals(View.VISIBLE, splash.getVisibility());
        ViewGroup adContainer = activity.findViewById(R.id.sdk_container);
        TestSupport.waitFor(() -> adContainer.getChildCount() > 0);
    }
}
