package com.obraren.sceneadsdk.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress bar up to the last milestone, with a mark at each milestone.
 */
public class WheelRewardProgress extends View {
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

    /** Where a count lies on the bar, from 0 to 1. */
    float fractionOf(int count) {
        int max = milestones.isEmpty() ? 0 : milestones.get(milestones.size() - 1);
        return max <= 0 ? 0 : Math.min(1f, count / (float) max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        paint.setColor(Color.parseColor("#FFE0B2"));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(Color.parseColor("#FF7043"));
        canvas.drawRect(0, 0, width * fractionOf(progress), height, paint);
        paint.setColor(Color.parseColor("#BF360C"));
        for (int milestone : milestones) {
            float x = width * fractionOf(milestone);
            canvas.drawCircle(Math.min(x, width - height / 2), height / 2, height / 2, paint);
        }
    }
}
