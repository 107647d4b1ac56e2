/*
 * Draws a circular liquid-fill gauge. Progress sets the water line, and two opposite-phase wave
 * paths are each intersected with a circle and filled with a vertical gradient. Optional text is
 * then centred on top. An infinite linear ValueAnimator, built on the first draw with positive
 * progress, moves waveOffset and invalidates, so onDraw keeps redrawing the shifting waves.
 * onDetachedFromWindow cancels it, and the next such draw starts it again.
 */
package com.obraren.sceneadsdk.lockscreen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;

public class BallProgressView extends View {

    private static final String TAG = BallProgressView.class.getSimpleName();

    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    private Paint circlePaint;
    private Paint wavePaint;
    private Paint textPaint;

    private ValueAnimator animator;

    private float progress;     // 百分比
    private float textSize;     // 字体大小
    private int startColor, middleColor, endColor, textColor;
    private LinearGradient gradient;
    private String text;
    /**
     * Horizontal shift of both waves, animated from 0 to twice waveWidth and then restarting.
     */
    private float waveOffset;   // 位移
    private boolean alert;
    private Path wavePath;
    private Path clipPath;

    private int ballSize;
    private int gapSize;
    private int waveWidth;      // 波的宽度
    private int waveAmplitude;  // 水波的振幅（振幅在波峰和波谷高的中间位置）
    private int waveCount;
    private Typeface typeface;  // 字体

    public BallProgressView(Context context) {
        this(context, null);
    }

    public BallProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        circlePaint = new Paint();
        wavePaint = new Paint();
        textPaint = new Paint();
        wavePath = new Path();
        clipPath = new Path();

        startColor = Color.parseColor("#0074FF");
        middleColor = Color.parseColor("#FAD961");
        endColor = Color.parseColor("#F76B1C");
        textColor = Color.parseColor("#FFFFFF");
        typeface = Typeface.DEFAULT_BOLD;
        textSize = SizeUtils.sp2px(22);
        // drawWave recomputes both of these from the view width on every draw.
        waveAmplitude = SizeUtils.dp2px(30);
        waveWidth = SizeUtils.dp2px(60);    // 波的宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
        drawText(canvas);
    }

    private void drawBackgroundCircle(Canvas canvas) {
        resetCirclePaint();
        int width = getWidth();
        int height = getHeight();
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, circlePaint);
    }

    private void drawWave(Canvas canvas) {
        if (progress <= 0) return;

        resetWavePaint();

        // 画布宽
        float width = getWidth();
        // 画布高
        float height = getHeight();
        // 圆形进度条半径
        float radius = width / 2;
        // 水平直线高度
        float top = height * (1 - progress);
        // Example for a 200px-wide view: radius 100, waveWidth 100, and waveAmplitude 100 / 2 * 3
        // = 150 with integer division.
        waveWidth = (int) radius;
        waveAmplitude = waveWidth / 2 * 3;
        // The animator is made (or restarted after a detach) once waveWidth follows the size.
        if (animator == null || !animator.isStarted()) {
            startAnimation();
        }

        // 圆形进度条路径
        clipPath.reset();
        clipPath.addCircle(radius, height / 2, radius, Path.Direction.CW);
        clipPath.close();

        // 第一层波浪
        wavePath.reset();
        wavePath.moveTo(-waveWidth * 2 + waveOffset, top);
        // The crest height shrinks as the ball fills: at progress 0.4, dis is 150 * 0.6 = 90, and
        // at 1 the surface is flat.
        float dis = waveAmplitude * (1 - progress);
        // Each iteration spans two waveWidths. The path starts 2 * waveWidth left of the view, and
        // the offset can shift it right by as much, so one extra period keeps the right edge
        // covered. For width 200 and waveWidth 100 this gives 2 periods, from -200 + offset to 200
        // + offset.
        waveCount = (int) Math.ceil(width / waveWidth / 2) + 1;

        for (int i = 0; i < waveCount; i++) {
            wavePath.rQuadTo(waveWidth / 2, dis, waveWidth, 0);
            wavePath.rQuadTo(waveWidth / 2, -dis, waveWidth, 0);
        }

        // Closing down to the bottom corners turns the wave line into a filled region below the
        // surface.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        // Intersecting with the circle keeps the water inside the ball. The alpha 0xcc also
        // applies to the second layer, since the paint is not reset in between, so overlapping
        // layers blend.
        clipPath.op(wavePath, Path.Op.INTERSECT);
        wavePaint.setAlpha(0xcc);
        canvas.drawPath(clipPath, wavePaint);

        // 第二层波浪
        clipPath.reset();
        clipPath.addCircle(radius, height / 2, radius, Path.Direction.CW);
        clipPath.close();

        wavePath.reset();
        wavePath.moveTo(-waveWidth * 2 + waveOffset, top);

        // The opposite sign of dis puts this layer half a period out of phase with the first, so
        // crests and troughs cross.
        for (int i = 0; i < waveCount; i++) {
            wavePath.rQuadTo(waveWidth / 2, -dis, waveWidth, 0);
            wavePath.rQuadTo(waveWidth / 2, dis, waveWidth, 0);
        }
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        clipPath.op(wavePath, Path.Op.INTERSECT);
        canvas.drawPath(clipPath, wavePaint);
    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) return;

        resetTextPaint();

        float fontWidth = textPaint.measureText(text);
        float startX = (getMeasuredWidth() - fontWidth) / 2;
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down to centre the glyphs. For example, ascent -20 and descent 6 put the baseline 7px
        // below the middle.
        float startY = canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, startX, startY, textPaint);
    }


    private void startAnimation() {
        if (animator == null) {
            // The range is fixed when the animator is first built, so a later size change keeps
            // the old offset range.
            animator = ValueAnimator.ofFloat(0, waveWidth * 2);
            animator.setDuration(1500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    waveOffset = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        }
        // This also restarts an animator cancelled by onDetachedFromWindow, reusing the same
        // listener.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    private void resetCirclePaint() {
        circlePaint.reset();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor("#ffffff"));
    }

    private void resetWavePaint() {
        wavePaint.reset();
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStyle(Paint.Style.FILL);
        setGradientColors(Color.parseColor(alert ? "#FD8D62" : "#37CAFE"), Color.parseColor(alert ? "#FB5230" : "#0384E7"));
    }

    private void resetTextPaint() {
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    public void setProgress(float progress) {
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public void setLevel(int level) {
        if (level >= 60) {
            middleColor = Color.parseColor("#6BDBF0");
            endColor = Color.parseColor("#2CD4A3");
        } else {
            middleColor = Color.parseColor("#FAD961");
            endColor = Color.parseColor("#F76B1C");
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextWithStyle(String text, float textSize, Typeface typeface) {
        this.text = text;
        // textSize is given in sp and stored in pixels.
        this.textSize = SizeUtils.sp2px(textSize);
        this.typeface = typeface;
        invalidate();
    }

    public void setAlert(boolean alert) {
        // There is no invalidate here: the new colours show on the next draw, when resetWavePaint
        // rebuilds the gradient.
        this.alert = alert;
    }

    private void setGradientColors(int start, int end) {
        // Vertical gradient from the top to the bottom of the view, using the colour pair that
        // resetWavePaint picks from alert.
        gradient = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), start, end, Shader.TileMode.CLAMP);
        wavePaint.setShader(gradient);
    }
}
