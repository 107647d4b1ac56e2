/*
 * Shows up to three extra wheel rewards as a row of tappable RewardItemLayout views above a
 * WheelRewardProgress bar. setDataBean rebuilds the row: each reward gets an equal share of a
 * 217dp width, and its lessLotteryCount becomes a milestone on the bar. The bar's progress is set
 * to the bean's useCount. Tapping a reward whose status is 1 opens an ExtraRedPacketDialog and
 * tracks the click.
 */
package com.obraren.sceneadsdk.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.util.graphics.PxUtils;
import com.obraren.sceneadsdk.wheel.data.WheelDataBean;
import com.obraren.sceneadsdk.wheel.dialog.ExtraRedPacketDialog;

import java.util.LinkedList;
import java.util.List;

import unnamed.EventTracker;

public class WheelExtraRewardView extends FrameLayout implements View.OnClickListener {

    private LinearLayout rewardListLayout;

    private WheelRewardProgress progressBar;

    private WheelDataBean dataBean;

    public WheelExtraRewardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public WheelExtraRewardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WheelExtraRewardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is attached to this view, and both ids below must exist in it.
        LayoutInflater.from(getContext()).inflate(R.layout.scenesdk_wheel_extra_reward_view, this, true);
        progressBar = findViewById(R.id.progress_bar);
        rewardListLayout = findViewById(R.id.reward_list_item);
    }

    public void setDataBean(WheelDataBean dataBean) {
        this.dataBean = dataBean;
        bindRewards();
    }

    /**
     * A null bean leaves the current items in place. An empty reward list clears the row but
     * leaves the bar's earlier milestones and progress unchanged.
     */
    private void bindRewards() {
        if (dataBean == null) {
            return;
        }

        rewardListLayout.removeAllViews();
        List<WheelDataBean.ExtConfigs> rewards = dataBean.getExtConfigs();

        if (rewards == null || rewards.isEmpty()) {
            return;
        }

        // 获取前三个奖励
        if (dataBean.getExtConfigs().size() > 3) {
            // subList is a view of the bean's own list, so only the first three rewards are used.
            rewards = dataBean.getExtConfigs().subList(0, 3);
        }
        List<Integer> progressDegrees = new LinkedList<>();

        for (WheelDataBean.ExtConfigs reward : rewards) {
            int lessLotteryCount = reward.getLessLotteryCount();
            progressDegrees.add(lessLotteryCount);

            // Width is split in pixels with integer division. If dip2px(217) is 434 px, three
            // rewards get 144 px each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PxUtils.dip2px(217)/rewards.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
            RewardItemLayout item = (RewardItemLayout) LayoutInflater.from(getContext()).inflate(R.layout.scene_ad_sdk__rewad_item, null);
            item.setOnClickListener(this);
            item.setTag(reward);

            // Status 1 items are highlighted. Status 0 shows the open image; any other status
            // shows the normal image.
            if (reward.getStatus() == 1) item.highlight();
            item.bindData(reward.getStatus() == 0?reward.getImgOpen():reward.getImg(), String.valueOf(reward.getLessLotteryCount()), reward.getStatus());
            ((MarginLayoutParams) rewardListLayout.getLayoutParams()).leftMargin = (PxUtils.dip2px(217)/rewards.size())/2 - PxUtils.dip2px(13)/2;

            rewardListLayout.addView(item, params);
        }
        // Milestones follow the same order as the items in the row.
        progressBar.setMilestones(progressDegrees);
        progressBar.setProgress(dataBean.getUseCount());
    }





    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only reward items carrying an ExtConfigs tag are handled.
        if (v.getId() == R.id.scene_ad_sdk_rewardItem && v.getTag() instanceof WheelDataBean.ExtConfigs) {
            WheelDataBean.ExtConfigs reward = (WheelDataBean.ExtConfigs) v.getTag();

            // 未领取显示红包
            if (reward.getStatus() == 1) {
                ExtraRedPacketDialog dialog = new ExtraRedPacketDialog(getContext());
                // Positions above 2 are passed to the dialog as 5; positions 0 to 2 are passed
                // unchanged.
                int position = reward.getPosition()>2?5:reward.getPosition();
                dialog.showReward(position, reward.getId(), "69");

                String count = String.valueOf(reward.getLessLotteryCount());
                EventTracker.getInstance(getContext()).trackClick("天天抽豪礼", "额外奖励", count);
            }
        }
        // Runs for every click, including clicks that were ignored above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
