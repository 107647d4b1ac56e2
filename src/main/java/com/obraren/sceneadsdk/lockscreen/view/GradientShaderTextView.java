/*
 * On each size change, rebuilds the gradient shader and a looping animator for the new width. The
 * animator then shifts the shader across the text on every frame.
 */
package com.obraren.sceneadsdk.lockscreen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a light band that sweeps across it until stop().
 */
public class GradientShaderTextView extends TextView {
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;

    public GradientShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // The gradient runs from one width left of the view up to its left edge: text color,
        // white, text color. CLAMP paints plain text color outside that span.
        getPaint().setShader(new LinearGradient(-w, 0, 0, 0, new int[]{color, Color.WHITE, color},
                null, Shader.TileMode.CLAMP));
        // Cancels the animator made for the previous size before a new one is built.
        stop();
        // Shifting from 0 to 2w moves the white band from left of the view to past its right edge.
        // For example, with w 200 the band's center goes from -100 to 300.
        animator = ValueAnimator.ofFloat(0, 2 * w);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            matrix.setTranslate((float) animation.getAnimatedValue(), 0);
            getPaint().getShader().setLocalMatrix(matrix);
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
