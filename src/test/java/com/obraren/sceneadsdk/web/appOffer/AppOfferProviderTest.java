/*
 * Tests AppOfferProvider.download, which takes an offer list from the local SdkServer and acts on
 * one package. Depending on files and installs, it downloads the APK, starts the install, opens
 * the app, or sends the user to the app market. Each step is tracked as an analytics event. setUp
 * resets the process-wide provider and manager so each test fetches offers anew, and installs a
 * package that has no launcher activity. The first test repeats download on one offer list; the
 * others write their own offer index to a fresh server folder.
 */
package com.obraren.sceneadsdk.web.appOffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.global.IConstants;
import com.obraren.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppOfferProviderTest {
    private static final String INSTALLED = "com.obraren.offer.installed";
    private static final String GAME = "com.obraren.offer.game";

    private Application app;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SceneAdSdk.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        install(INSTALLED);
        // The provider and the manager are kept for the process; each test starts them anew.
        for (Class<?> type : new Class<?>[]{AppOfferProvider.class, AppOfferManager.class}) {
            // The static fields are looked up by name: sIns in the provider and instance in the
            // manager. Renaming either makes getDeclaredField throw NoSuchFieldException, so every
            // test fails in setUp.
            java.lang.reflect.Field field = type.getDeclaredField(type == AppOfferProvider.class ? "sIns" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Matches an event by its name followed by a space and by any property value equal to the
     * quoted task id; it does not check which property holds it.
     */
    private static boolean tracked(String event, String taskId) {
        return TestSupport.events().stream().anyMatch(e -> e.startsWith(event + " ") && e.contains("\"" + taskId + "\""));
    }

    @Test
    public void downloadTakesTheFirstOfferNotInstalledFromTheServer() throws Exception {
        server = TestSupport.startServer(TestSupport.SERVER_DATA);
        TestSupport.provideDownloadService();
        File apk = new File(IConstants.Path.DOWNLOAD_DIR, GAME + ".apk");
        // A leftover APK or saved package name from another test would make download install or
        // open the app instead of downloading it.
        apk.delete();
        new File(IConstants.Path.DATA_DIR, "packageName").delete();

        // First call: the APK is absent, so the offer with task id 1002 is downloaded, and its
        // size must equal the server's apk/game.apk.
        AppOfferProvider.download();
        TestSupport.waitFor(() -> apk.isFile());
        assertEquals("应用正在下载", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(TestSupport.SERVER_DATA, "apk/game.apk").length(), apk.length());
        assertTrue(tracked("download_start", "1002"));

        // Drops the activities started so far, so the next one read is the one this call starts.
        shadowOf(app).clearNextStartedActivities();
        // Second call: the APK is now on disk, so the same offer goes to install.
        AppOfferProvider.download();
        assertTrue(tracked("install_start", "1002"));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        TestSupport.installLaunchable(GAME);
        // Third call: GAME is now launchable, so it is opened instead.
        AppOfferProvider.download();
        assertTrue(tracked("dis_app_open", "1002"));
        assertEquals(GAME + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Both installed, neither through the SDK: the first is taken.
        new File(IConstants.Path.DATA_DIR, "packageName").delete();
        AppOfferProvider.download();
        // With the saved package name gone, the expected pick is task id 1001, not GAME's 1002.
        assertTrue(tracked("dis_app_open", "1001"));
    }

    private void startServerWithOffers(String drainageIndex) throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        // The file is written at the path the SDK is expected to request, so this JSON becomes the
        // server's offer answer.
        File index = new File(data, "commerce_distributed_service/api/dist/drainageIndex.json");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), drainageIndex.getBytes());
        server = TestSupport.startServer(data);
    }

    @Test
    public void answerWithoutOffersOrUserInfoGivesAnEmptyOfferList() throws Exception {
        // An empty object has neither userInfoResponse nor appRuleConfigList; the manager must
        // still post app_info with an empty array.
        startServerWithOffers("{}");
        List<String> answers = new ArrayList<>();
        AppOfferManager.getInstance(app).observeForever(result -> answers.add(Arrays.toString(result)));
        AppOfferProvider.download();
        TestSupport.waitFor(() -> answers.contains("[app_info, []]"));
    }

    @Test
    public void offerNamingTheAppMarketOpensTheMarket() throws Exception {
        // One offer with manufacturerDirect "1" and subPrdId "7"; the test expects the market
        // route, with download_start tracked under "7".
        startServerWithOffers("{\"userInfoResponse\": {\"newUser\": false}, \"appRuleConfigList\": ["
                + "{\"packageName\": \"" + GAME + "\", \"manufacturerDirect\": \"1\", \"subPrdId\": \"7\"}]}");

        AppOfferProvider.download();
        // The answer does not come at once, so waitFor runs the main looper until a toast appears.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请在应用市场下载", ShadowToast.getTextOfLatestToast());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + GAME, market.getDataString());
        assertTrue(tracked("download_start", "7"));
    }
}
