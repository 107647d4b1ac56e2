package com.obraren.sceneadsdk.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obraren.sceneadsdk.util.graphics.PxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress bar with a dot at each milestone, the dots spaced evenly under the reward items.
 */
public class WheelRewardProgress extends View {
    private final int dot = PxUtils.dip2px(13);
    private final int bar = PxUtils.dip2px(8);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Integer> milestones = new ArrayList<>();
    private int progress;

    public WheelRewardProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMilestones(List<Integer> milestones) {
        this.milestones = new ArrayList<>(milestones);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public List<Integer> getMilestones() {
        return milestones;
    }

    public int getProgress() {
        return progress;
    }

    /** The centre of milestone i's dot, which ends at the right end of the i-th of n equal parts. */
    float milestoneX(int index) {
        return getWidth() * (index + 1f) / milestones.size() - dot / 2f;
    }

    /** Where the progress ends: at dot i's centre at count i, linear between milestones and from 0. */
    float progressX() {
        float x = 0;
        int count = 0;
        for (int i = 0; i < milestones.size(); i++) {
            int next = milestones.get(i);
            if (progress < next) {
                return x + (milestoneX(i) - x) * (progress - count) / (next - count);
            }
            x = milestoneX(i);
            count = next;
        }
        return x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float centre = getHeight() / 2f;
        paint.setColor(Color.parseColor("#FFE0B2"));
        canvas.drawRect(0, centre - bar / 2f, width, centre + bar / 2f, paint);
        paint.setColor(Color.parseColor("#FF7043"));
        canvas.drawRect(0, centre - bar / 2f, progressX(), centre + bar / 2f, paint);
        paint.setColor(Color.parseColor("#BF360C"));
        for (int i = 0; i < milestones.size(); i++) {
            canvas.drawCircle(milestoneX(i), centre, dot / 2f, paint);
        }
    }
}
