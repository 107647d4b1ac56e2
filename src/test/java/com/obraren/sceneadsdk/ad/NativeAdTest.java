/*
 * Drives an AdLoader through load, show, click and teardown under Robolectric, and checks what
 * reaches its listener. setUp gives each test a fresh activity whose whole content is a
 * FrameLayout. load() passes that layout to the loader as its banner container, records every
 * listener callback as a string in calls, and blocks until the first one arrives. The tests then
 * compare calls against an expected order, read the NativeAd's JSON and image list, and look up
 * the inflated views by id in the container. One test instead inspects the tracker events that
 * TestSupport records.
 */
package com.obraren.sceneadsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.ad.listener.AdLoadListener;
import com.obraren.sceneadsdk.core.AdLoader;
import com.obraren.sceneadsdk.core.AdWorkerParams;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.testing.TestSupport;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Callbacks in arrival order; a failure is stored as "failed " plus its message, so tests can
     * match on its prefix.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        SceneAdSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad view is inflated into this container, and the tests search it for the title,
        // description and button by id.
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Returns after the first callback, whichever it is; the caller tells loaded from failed by
     * reading calls.
     */
    private AdLoader load(String position) throws Exception {
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        AdLoader loader = new AdLoader(activity, position, params);
        loader.setAdListener(new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdFailed(String message) {
                calls.add("failed " + message);
            }

            @Override
            public void onAdShowed() {
                calls.add("showed");
            }

            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }
        });
        loader.load();
        // Only the first callback is awaited here; showed and clicked are waited for or checked
        // separately by each test.
        TestSupport.waitFor(() -> !calls.isEmpty());
        return loader;
    }

    @Test
    public void loadedAdFillsTheAdViewAndReportsExposureAndClicks() throws Exception {
        AdLoader loader = load("46");
        // calls must equal exactly this list, so any extra callback before show would fail the
        // test.
        assertEquals(Arrays.asList("loaded"), calls);
        NativeAd<?> ad = loader.getNativeAd();
        JSONObject json = ad.toJSONData();
        assertEquals("锁屏推荐应用", json.getString("title"));
        assertEquals("一键清理，手机更快", json.getString("description"));
        assertEquals("查看详情", json.getString("btnText"));
        // The image list holds a single empty string, the same list that
        // imageListFallsBackToTheSingleImage expects from getImageUrlList.
        assertEquals("[\"\"]", json.getJSONArray("imageUrlList").toString());

        loader.show();
        TestSupport.waitFor(() -> calls.contains("showed"));
        assertEquals("锁屏推荐应用", ((TextView) container.findViewById(R.id.tv_ad_title)).getText().toString());
        assertEquals("一键清理，手机更快", ((TextView) container.findViewById(R.id.tv_ad_des)).getText().toString());
        TextView button = container.findViewById(R.id.tv_ad_btn);
        assertEquals("查看详情", button.getText().toString());

        // The click goes through the button's own listener, and calls must then hold exactly these
        // three entries in this order.
        button.performClick();
        assertEquals(Arrays.asList("loaded", "showed", "clicked"), calls);

        // The ad object is taken before the views are removed, because the removal is what must
        // destroy it.
        NativeUnifiedADData data = adData(ad);
        container.removeAllViews();
        assertTrue(data.isDestroyed());
    }

    @Test
    public void unlistedPositionAnswersNoFill() throws Exception {
        // An unserved position yields exactly one failure callback with a 5004- message, and
        // getNativeAd returns null.
        AdLoader loader = load("999");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("failed 5004-"));
        assertEquals(null, loader.getNativeAd());
    }

    @Test
    public void adErrorIsReportedToTheTracker() throws Exception {
        AdLoader loader = load("90");
        loader.show();
        // With position 90 the click produces no clicked callback; instead an ad_event tracker
        // entry must carry the error text.
        container.findViewById(R.id.tv_ad_btn).performClick();
        assertFalse(calls.contains("clicked"));
        assertTrue(TestSupport.events().toString(),
                TestSupport.events().stream().anyMatch(e -> e.startsWith("ad_event") && e.contains("5004-GDTNativeAd onADError: no ad")));
    }

    @Test
    public void imageListFallsBackToTheSingleImage() throws Exception {
        AdLoader loader = load("46");
        List<String> images = loader.getNativeAd().getImageUrlList();
        assertEquals(Arrays.asList(""), images);
    }

    /**
     * Reads the private mNativeAdObj field by reflection; the cast assumes that the loaded ad
     * holds a NativeUnifiedADData.
     */
    private static NativeUnifiedADData adData(NativeAd<?> ad) throws Exception {
        java.lang.reflect.Field field = NativeAd.class.getDeclaredField("mNativeAdObj");
        field.setAccessible(true);
        return (NativeUnifiedADData) field.get(ad);
    }
}
