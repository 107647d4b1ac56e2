/*
 * Checks how the lock screen decides whether to show when another app with the SDK offers a lock
 * screen too. A second package is installed in Robolectric's package manager, with an activity
 * registered for the shared lock-screen action and category. The JSON file that such apps share is
 * rewritten per test to set priority and lockEnabled for each package. The tests cover detection
 * of the other app, version lookup, the ordering in comparePriority, and that LockScreenActivity
 * finishes itself while canShowLockScreen is false.
 */
package com.obraren.sceneadsdk.lockscreen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.global.IConstants;
import com.obraren.sceneadsdk.lockscreen.LockScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockCompatUtilsTest {
    private static final String OTHER = "com.other.lockapp";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app);
        // Each test starts from an empty object, so no package has a priority or lockEnabled entry
        // in the file.
        shared("{}");
    }

    /** The file that the apps with the SDK share, as they would write it. */
    private static void shared(String json) throws Exception {
        // Overwrites the file in the SDK's data directory; Files.write throws if that directory
        // does not exist.
        Files.write(new File(IConstants.Path.DATA_DIR, "lock_screen.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void installOtherLockApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER;
        // getVersionCode must report this value for the package.
        info.versionCode = 42;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OTHER;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName lock = new ComponentName(OTHER, OTHER + ".Lock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lock);
        // The lock activity answers this action and category; after this, hasOtherLockApp reports
        // true.
        IntentFilter filter = new IntentFilter("com.fafa.lockscreenaction");
        filter.addCategory("com.fafa.lockscreenaction.category");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lock, filter);
    }

    @Test
    public void higherRankedOtherLockAppKeepsThisLockScreenFromShowing() throws Exception {
        assertFalse(LockCompatUtils.hasOtherLockApp(app));
        assertTrue(LockCompatUtils.canShowLockScreen(app));

        installOtherLockApp();
        assertTrue(LockCompatUtils.hasOtherLockApp(app));
        assertEquals(42, LockCompatUtils.getVersionCode(app, OTHER));
        // A package that is not installed reports version 0.
        assertEquals(0, LockCompatUtils.getVersionCode(app, "com.not.installed"));
        // Unknown to both the shared file and the table: the package names decide.
        assertEquals(OTHER.compareTo(app.getPackageName()) <= 0, LockCompatUtils.canShowLockScreen(app));

        // A shared priority of 2000 with lockEnabled true ranks the other app above this one, so a
        // newly built LockScreenActivity finishes during setup.
        shared("{\"" + OTHER + "\": {\"priority\": 2000, \"lockEnabled\": true}}");
        assertFalse(LockCompatUtils.canShowLockScreen(app));
        LockScreenActivity blocked = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertTrue(blocked.isFinishing());

        // With lockEnabled false the same priority no longer blocks, and the activity stays and
        // inflates its lock view.
        shared("{\"" + OTHER + "\": {\"priority\": 2000, \"lockEnabled\": false}}");
        assertTrue(LockCompatUtils.canShowLockScreen(app));
        LockScreenActivity shown = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertFalse(shown.isFinishing());
        assertNotNull(shown.findViewById(com.obraren.sceneadsdk.R.id.lock_screen_view));
    }

    @Test
    public void comparePriorityUsesTheSharedValueThenTheTableThenTheName() throws Exception {
        // With an empty file, two table packages compare to 1. A table package against an unknown
        // one gives 1 or -1 by argument order, unknown names compare by name, and equal names give
        // 0.
        assertEquals(1, LockCompatUtils.comparePriority(app, "com.obraren.jdd", "com.starbaba.starbaba"));
        assertEquals(1, LockCompatUtils.comparePriority(app, "com.obraren.finevideo", "com.unknown"));
        assertEquals(-1, LockCompatUtils.comparePriority(app, "com.unknown", "com.obraren.finevideo"));
        assertTrue(LockCompatUtils.comparePriority(app, "com.b", "com.a") > 0);
        assertEquals(0, LockCompatUtils.comparePriority(app, "com.a", "com.a"));

        // Once the first package has a shared priority of 1, the expected result becomes 1 - 998
        // instead of 1. An entry with only lockEnabled still leaves the unknown package below.
        shared("{\"com.obraren.jdd\": {\"priority\": 1}, \"com.unknown\": {\"lockEnabled\": true}}");
        assertEquals(1 - 998, LockCompatUtils.comparePriority(app, "com.obraren.jdd", "com.starbaba.starbaba"));
        assertEquals(-1, LockCompatUtils.comparePriority(app, "com.unknown", "com.obraren.finevideo"));
    }
}
