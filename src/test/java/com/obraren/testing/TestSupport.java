package com.obraren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.obraren.sceneadsdk.global.IConstants;
import com.obraren.sceneadsdk.net.NetRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

/** Shared steps of the tests: the server stand-in, waiting on the main looper, the events sent. */
public final class TestSupport {
    public static final File SERVER_DATA = new File("stubs/server-data");

    /** Starts the server stand-in on a free port and points the SDK's setting at it. */
    public static SdkServer startServer(File dataDir) throws Exception {
        SdkServer server = new SdkServer(dataDir, 0);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(NetRequest.PREFS, Context.MODE_PRIVATE).edit()
                .putString(NetRequest.SERVER_ADDRESS, "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    /**
     * Robolectric starts no service: the download service that FileDownloader binds to is created
     * here, as the system would, and handed to the bind. Robolectric's disks have no free space
     * unless told, and the downloader checks it. Its external storage moves with each test, while
     * the SDK's folders stay where the first test put them; the storage is kept there.
     */
    public static void provideDownloadService() {
        ShadowStatFs.registerStats(IConstants.Path.ROOT, 1 << 20, 1 << 20, 1 << 20);
        ShadowEnvironment.setExternalStorageDirectory(new File(IConstants.Path.ROOT).getParentFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
    }

    /** Runs the main looper, its clock going along with the wall clock, until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Installs the package with a launcher activity, packageName + ".Main". */
    public static void installLaunchable(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /** The events that the analytics stand-in got, as "name {properties}". */
    public static List<String> events() {
        return ShadowLog.getLogsForTag(SensorsDataAPI.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    public static boolean hasEvent(String prefix) {
        return events().stream().anyMatch(event -> event.startsWith(prefix));
    }
}
