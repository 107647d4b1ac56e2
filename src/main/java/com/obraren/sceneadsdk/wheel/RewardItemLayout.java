package com.obraren.sceneadsdk.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obraren.sceneadsdk.R;

/**
 * One extra reward: its picture over its lottery count.
 */
public class RewardItemLayout extends LinearLayout {
    public RewardItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks the reward as ready to take. */
    public void highlight() {
        findViewById(R.id.iv_reward_img).setSelected(true);
    }

    public void bindData(String imageUrl, String countText, int status) {
        ((TextView) findViewById(R.id.tv_reward_count)).setText(countText);
        ImageView image = findViewById(R.id.iv_reward_img);
        image.setEnabled(status != 0);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, image);
        }
    }
}
