/*
 * Drives AppOfferInterface as a web page would, against a local SdkServer that serves a 4 MiB APK.
 * It checks two things: the JavaScript evaluated in the DWebView, and the arrays AppOfferManager
 * posts to its observers. Each test first sends the offer list through filterApp and then requests
 * actions with appAction. Installs, removals and permission answers are faked through Robolectric
 * shadows. The third test calls buildOfferList directly to see how files on disk and a saved
 * package name change each offer's state.
 */
package com.obraren.sceneadsdk.web.appOffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.global.IConstants;
import com.obraren.sceneadsdk.web.WebParams;
import com.obraren.sceneadsdk.web.appOffer.permission.PermissionRequestActivity;
import com.obraren.testing.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;
import unnamed.AppOfferInfo;
import unnamed.FileUtils;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class AppOfferInterfaceTest {
    /**
     * Package of the offer that is downloaded and installed; its APK is saved as GAME + ".apk" in
     * the SDK download folder.
     */
    private static final String GAME = "com.obraren.offer.game";

    private Application app;
    private SdkServer server;
    private DWebView webView;
    private AppOfferInterface offers;
    /**
     * Each array the manager posts is stored as Arrays.toString gives it, so {"download_number",
     * 0} becomes "[download_number, 0]"; every assertion on answers compares with that form.
     */
    private final List<String> answers = new ArrayList<>();
    private final androidx.lifecycle.Observer<Object[]> recorder = result -> answers.add(Arrays.toString(result));

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An APK large enough for the downloader to report progress on the way.
        File data = java.nio.file.Files.createTempDirectory("server").toFile();
        // 4 << 20 is 4,194,304 zero bytes, served at /apk/game.apk; the first test expects the
        // saved APK to have exactly this length.
        write(new File(data, "apk/game.apk"), 4 << 20);
        server = TestSupport.startServer(data);
        SceneAdSdk.init(app);
        TestSupport.provideDownloadService();
        // The SDK folders outlive a test. A leftover APK would make GAME download_finish, and a
        // leftover saved package name would change the host app's state, so both are removed
        // before the interface is built.
        new File(IConstants.Path.DOWNLOAD_DIR, GAME + ".apk").delete();
        new File(IConstants.Path.DATA_DIR, "packageName").delete();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new DWebView(activity);
        offers = new AppOfferInterface(activity, webView, new WebParams());
        // Only answers posted from here on are recorded; tearDown removes the recorder because
        // this class never resets the manager that getInstance returns.
        AppOfferManager.getInstance(app).observeForever(recorder);
    }

    @After
    public void tearDown() {
        AppOfferManager.getInstance(app).removeObserver(recorder);
        offers.destroy();
        server.stop();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private void filterApps() throws Exception {
        // Two offers: the host app's own package, which is installed, and GAME with a download URL
        // on the local server.
        offers.filterApp(json("{\"app\": [{\"packName\": \"" + app.getPackageName() + "\", \"down_prd_id\": \"1\","
                + " \"source_activity\": \"web\"}, {\"packName\": \"" + GAME + "\", \"down_prd_id\": \"2\","
                + " \"source_activity\": \"web\", \"url\": \"http://127.0.0.1:" + server.getPort() + "/apk/game.apk\"}]}"));
    }

    private void grant() {
        // Downloads need write permission; without it appAction starts PermissionRequestActivity
        // instead, as the second test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void downloadStart(String path) throws Exception {
        offers.appAction(json("{\"action\": \"action_download_start\", \"packName\": \"" + GAME + "\","
                + " \"url\": \"http://127.0.0.1:" + server.getPort() + path + "\"}"));
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageGetsTheOffersAndDownloadsOneFromTheServer() throws Exception {
        grant();
        filterApps();
        assertTrue(lastScript(), lastScript().startsWith("javascript:onNotifyWebMessage(\"app_info\","));
        assertTrue(lastScript().contains("installed_app_outside") && lastScript().contains("download_need"));

        downloadStart("/apk/missing.apk");
        // The missing path yields download_error for GAME, and the last answer must then be a
        // download_number of 0.
        TestSupport.waitFor(() -> answers.contains("[download_error, " + GAME + "]"));
        TestSupport.waitFor(() -> answers.get(answers.size() - 1).equals("[download_number, 0]"));

        answers.clear();
        downloadStart("/apk/game.apk");
        TestSupport.waitFor(() -> answers.contains("[download_number, 0]"));
        // Order check: the count goes to 1 before the finish of GAME is reported.
        assertTrue(answers.toString(), answers.indexOf("[download_number, 1]") < answers.indexOf("[download_finish, " + GAME + "]"));
        // Progress answers start with download_ing and the package, followed by values that vary
        // from run to run, so only the prefix is matched.
        assertTrue(answers.toString(), answers.stream().anyMatch(a -> a.startsWith("[download_ing, " + GAME)));
        File apk = new File(IConstants.Path.DOWNLOAD_DIR, GAME + ".apk");
        assertEquals(4 << 20, apk.length());
        assertEquals("javascript:onNotifyWebMessage(\"download_number\",0)", lastScript());
        assertTrue(TestSupport.hasEvent("download_start"));

        // The broadcast reaches the SDK's receiver once waitFor runs the main looper; the test
        // expects an installed_app answer and an Install_finish event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        TestSupport.waitFor(() -> answers.contains("[installed_app, " + GAME + "]"));
        assertTrue(TestSupport.hasEvent("Install_finish"));
        // After removal the APK is still on disk, so the offer must fall back to download_finish
        // rather than download_need.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME)));
        TestSupport.waitFor(() -> answers.get(answers.size() - 1).equals("[download_finish, " + GAME + "]"));

        // With the APK present, installing starts an activity with the APK MIME type whose data is
        // a content URI from the file provider, not a file path.
        offers.appAction(json("{\"action\": \"action_install_app\", \"packName\": \"" + GAME + "\"}"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.obraren.main.fileprovider/sceneadsdk_download/" + GAME + ".apk", install.getDataString());

        // Gives GAME a launcher activity named GAME + ".Main", which action_open_app is expected
        // to start.
        TestSupport.installLaunchable(GAME);
        offers.appAction(json("{\"action\": \"action_open_app\", \"packName\": \"" + GAME + "\"}"));
        assertEquals(GAME + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopMissingFileAndDeniedPermissionAreAnswered() throws Exception {
        grant();
        filterApps();
        offers.appAction(json("{\"action\": \"action_download_stop\", \"packName\": \"" + GAME + "\"}"));
        // Stopping with no download running still answers with a download_number count.
        assertTrue(answers.get(answers.size() - 1).startsWith("[download_number, "));

        offers.appAction(json("{\"action\": \"action_install_app\", \"packName\": \"" + GAME + "\"}"));
        // Nothing was downloaded in this test, so a request to install answers download_need.
        assertEquals("[download_need, " + GAME + "]", answers.get(answers.size() - 1));

        // With write permission denied, downloadStart starts PermissionRequestActivity. The
        // activity is built from that intent and handed a denial for request code 1, after which
        // the page must receive denied_init.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadStart("/apk/game.apk");
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:onNotifyWebMessage(\"denied_init\")", lastScript());
    }

    @Test
    public void offerStatesFollowInstallsFilesAndPartialDownloads() throws Exception {
        grant();
        AppOfferManager manager = AppOfferManager.getInstance(app);
        String url = "http://127.0.0.1:" + server.getPort() + "/apk/game.apk";
        File apk = new File(IConstants.Path.DOWNLOAD_DIR, GAME + ".apk");
        File temp = new File(FileUtils.getTempFilePath(apk.getPath()));

        // With neither the APK nor its temp file on disk, GAME at index 1 is download_need.
        assertEquals("download_need", states(manager, url).getJSONObject(1).getString("state"));
        // A 2,048-byte temp file gives file_size 2048 / 1024 = "2.00kb". The test expects
        // downloaded_size to stay "0b" and the state to stay download_need.
        write(temp, 2048);
        JSONObject partial = states(manager, url).getJSONObject(1);
        assertEquals("download_need", partial.getString("state"));
        assertEquals("2.00kb", partial.getString("file_size"));
        assertEquals("0b", partial.getString("downloaded_size"));
        // 1,024,000 bytes is 1,024,000 / 1,048,576 ≈ 0.977 MB, expected rounded to "0.98mb".
        write(temp, 1024 * 1000);
        assertEquals("0.98mb", states(manager, url).getJSONObject(1).getString("file_size"));
        // Removed so that only the APK file decides the next state.
        temp.delete();

        // Even a 10-byte file at the APK path is expected to give download_finish.
        write(apk, 10);
        assertEquals("download_finish", states(manager, url).getJSONObject(1).getString("state"));

        // The save waits while the package file is locked elsewhere.
        File saved = new File(IConstants.Path.DATA_DIR, "packageName");
        // The lock is held for 200 ms while beginDownload runs, and the try block releases it.
        // waitFor then expects the package name file to gain content. After that, the host app,
        // now recorded, must be reported as installed_app.
        saved.getParentFile().mkdirs();
        try (FileChannel channel = FileChannel.open(saved.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            manager.beginDownload(app.getPackageName(), 0);
            Thread.sleep(200);
        }
        TestSupport.waitFor(() -> saved.length() > 0);
        assertEquals("installed_app", states(manager, url).getJSONObject(0).getString("state"));
    }

    private JSONArray states(AppOfferManager manager, String url) {
        // Both offers share the URL; index 0 is the host app and index 1 is GAME, matching the
        // getJSONObject calls above.
        List<AppOfferInfo> list = new ArrayList<>();
        for (String pkg : new String[]{app.getPackageName(), GAME}) {
            AppOfferInfo info = new AppOfferInfo();
            info.setPackageName(pkg);
            info.setDownloadUrl(url);
            list.add(info);
        }
        return manager.buildOfferList(list);
    }

    /**
     * Writes a zero-filled file of the given size, creating parent folders first because the SDK
     * folders may not exist yet.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[bytes]);
    }
}
