package com.obraren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obraren.sceneadsdk.net.NetRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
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

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The events that the analytics stand-in got, as "name {properties}". */
    public static List<String> events() {
        return ShadowLog.getLogsForTag(SensorsDataAPI.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    public static boolean hasEvent(String prefix) {
        return events().stream().anyMatch(event -> event.startsWith(prefix));
    }
}
