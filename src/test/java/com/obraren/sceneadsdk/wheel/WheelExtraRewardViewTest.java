/*
 * Tests WheelExtraRewardView, which lists a wheel's extra rewards above a WheelRewardProgress bar.
 * The bar's milestones are the rewards' lottery counts and its progress is the use count. setUp
 * binds four reward configs with 7 uses. The tests check the items shown, each milestone's
 * position under its item, and that a status 1 reward opens a red-packet dialog holding an ad.
 * They also check that binding new data replaces the items.
 */
package com.obraren.sceneadsdk.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.wheel.data.WheelDataBean;
import com.obraren.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelExtraRewardViewTest {
    private WheelExtraRewardView view;

    @Before
    public void setUp() {
        SceneAdSdk.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WheelExtraRewardView(activity);
        activity.setContentView(view);
        // Four configs with lottery counts 5, 10, 20 and 30, the second with status 0; the tests
        // expect only the first three to be shown.
        view.setDataBean(bean(7, new int[][]{{1, 5, 1}, {0, 10, 2}, {1, 20, 3}, {1, 30, 4}}));
    }

    /** Rewards as {status, lessLotteryCount, position}. */
    private static WheelDataBean bean(int useCount, int[][] rewards) {
        List<WheelDataBean.ExtConfigs> configs = new ArrayList<>();
        for (int[] reward : rewards) {
            WheelDataBean.ExtConfigs config = new WheelDataBean.ExtConfigs();
            config.setStatus(reward[0]);
            config.setLessLotteryCount(reward[1]);
            config.setPosition(reward[2]);
            // Ids are 100 + position, so 101 to 104 here, one for each reward.
            config.setId(100 + reward[2]);
            configs.add(config);
        }
        WheelDataBean bean = new WheelDataBean();
        bean.setUseCount(useCount);
        bean.setExtConfigs(configs);
        return bean;
    }

    private ViewGroup item(int index) {
        // Items are the direct children of the reward_list_item group, in the order shown.
        return (ViewGroup) ((ViewGroup) view.findViewById(R.id.reward_list_item)).getChildAt(index);
    }

    @Test
    public void rewardsShowOverTheProgressAndADueOneOpensItsRedPacket() throws Exception {
        ViewGroup list = view.findViewById(R.id.reward_list_item);
        assertEquals(3, list.getChildCount());
        // Item 2 is the third config, whose lessLotteryCount of 20 is shown as its count.
        assertEquals("20", ((TextView) item(2).findViewById(R.id.tv_reward_count)).getText().toString());
        WheelRewardProgress progress = view.findViewById(R.id.progress_bar);
        assertEquals(Arrays.asList(5, 10, 20), progress.getMilestones());
        // Progress is the bean's use count, 7, which lies between the milestones 5 and 10.
        assertEquals(7, progress.getProgress());
        // Runs pending main-thread work before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            // Adding the list's left to the item's left, and the bar's left to the milestone's x,
            // puts both in the same coordinates; they must agree within 1 px.
            float itemCentre = list.getLeft() + item(i).getLeft() + item(i).getWidth() / 2f;
            assertEquals(itemCentre, progress.getLeft() + progress.milestoneX(i), 1);
        }

        // Status 1: the click opens the dialog and tracks a click_event that carries the count
        // "20".
        item(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("第5个额外红包", ((TextView) dialog.findViewById(R.id.tv_red_packet_title)).getText().toString());
        assertTrue(TestSupport.events().toString(), TestSupport.events().stream()
                .anyMatch(e -> e.startsWith("click_event") && e.contains("天天抽豪礼") && e.contains("\"20\"")));
        ViewGroup ad = dialog.findViewById(R.id.fl_red_packet_ad);
        // The ad answer is posted to the main looper, so waitFor runs the looper until the ad view
        // is added.
        TestSupport.waitFor(() -> ad.getChildCount() > 0);
        // Closing the ad must also dismiss the dialog.
        ad.findViewById(R.id.iv_ad_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyADueRewardOpensAndRebindingDoesNotAddItems() {
        // Status 0: clicking opens no dialog, and none has been shown yet in this test.
        item(1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        item(0).performClick();
        assertEquals("第1个额外红包", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_red_packet_title)).getText().toString());

        // Rebinding replaces the items rather than appending them. One config gives one item, even
        // with status 2, and a bean without configs gives none.
        view.setDataBean(bean(0, new int[][]{{2, 3, 1}}));
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.reward_list_item)).getChildCount());
        view.setDataBean(new WheelDataBean());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.reward_list_item)).getChildCount());
    }
}
