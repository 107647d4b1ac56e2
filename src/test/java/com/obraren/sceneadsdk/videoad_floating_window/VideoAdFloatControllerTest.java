/*
 * Checks the floating tip that VideoAdFloatController adds to the window manager over an activity,
 * with its config served by a local server. tips() finds the tip among the window manager's views
 * by its tv_message child, so an empty list means no tip is shown. The first test walks through
 * show, auto-hide, manual hide, re-show, and expiry while paused, driving time with the main
 * looper. The second serves a config with floatingSwitch false and checks that no tip appears.
 * Each test starts its own server, and tearDown stops it.
 */
package com.obraren.sceneadsdk.videoad_floating_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.installReminder.data.ConfigData;
import com.obraren.sceneadsdk.net.DataCallback;
import com.obraren.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import sdkserver.SdkServer;
import unnamed.ConfigLoader;

@RunWith(RobolectricTestRunner.class)
public class VideoAdFloatControllerTest {
    private SdkServer server;
    private ActivityController<Activity> activityController;
    private Activity activity;

    @Before
    public void setUp() {
        SceneAdSdk.init(RuntimeEnvironment.getApplication());
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<View> tips() {
        // Shadow.extract returns Robolectric's shadow of the window manager, whose getViews lists
        // the views added to it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        return windowManager.getViews().stream().filter(v -> v.findViewById(R.id.tv_message) != null)
                .collect(Collectors.toList());
    }

    private String tipText() {
        return ((TextView) tips().get(0).findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void tipShowsOverTheTopActivityAndHidesAfterTheConfiguredTime() throws Exception {
        server = TestSupport.startServer(TestSupport.SERVER_DATA);
        VideoAdFloatController controller = VideoAdFloatController.getIns(activity);

        // With null text the tip still shows, with a default message.
        controller.showTip(null);
        TestSupport.waitFor(() -> !tips().isEmpty());
        assertEquals("奖励发放中，请稍候", tipText());
        // Three seconds of looper time are enough for the display time to run out and the tip to
        // be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(tips().isEmpty());

        controller.showTip("视频播放中");
        TestSupport.waitFor(() -> !tips().isEmpty());
        assertEquals("视频播放中", tipText());
        // hideTip removes the tip at once, without any looper time.
        controller.hideTip();
        assertTrue(tips().isEmpty());

        // A tip shown again after hideTip() keeps its own time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.showTip("视频播放中");
        TestSupport.waitFor(() -> !tips().isEmpty());
        // Had the timer of the tip shown before hideTip kept running, it would have expired about
        // 3 s after that tip. At 3.5 s, exactly one tip must remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, tips().size());

        // Its time runs out while its activity is paused; it is gone all the same.
        activityController.pause();
        // Added to the 2.5 s already passed, the 2 s while paused exceed the display time; after
        // resume, 10 s more must find the tip removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activityController.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(tips().isEmpty());
    }

    @Test
    public void switchedOffTipDoesNotShow() throws Exception {
        // A temporary data directory holding only the floatingConfig file, with the switch off and
        // a 3 s time.
        File data = Files.createTempDirectory("server").toFile();
        File config = new File(data, "scenead_core_service/api/floatingConfig.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"floatingSwitch\": false, \"floatingTime\": 3}".getBytes());
        server = TestSupport.startServer(data);
        boolean[] answered = {false};
        // Requesting the config here gives a signal for when the response has arrived; onFail is
        // left empty.
        ConfigLoader.getInstance(activity).requestConfig(new DataCallback<ConfigData>() {
            @Override
            public void onSuccess(ConfigData configData) {
                answered[0] = true;
            }

            @Override
            public void onFail(String reason) {
            }
        });

        // showTip is called before the config is known; checking only after the response, a short
        // sleep and an idle means a tip added late would still be seen.
        VideoAdFloatController.getIns(activity).showTip("视频播放中");
        TestSupport.waitFor(() -> answered[0]);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tips().isEmpty());
    }
}
