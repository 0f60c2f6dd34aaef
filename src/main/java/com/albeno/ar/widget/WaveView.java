/*
 * While showWave is true, draws one full sine period across the width around the vertical middle
 * and fills the area below it. Changing waveShiftRatio moves the wave sideways; ratio 1 draws the
 * same as ratio 0, so animating from 0 to 1 repeatedly loops smoothly.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页天气波浪：一条正弦波，下方填充波浪颜色；waveShiftRatio (0..1) 为水平位移，供属性动画驱动。
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float waveShiftRatio;
    /**
     * False until setShowWave(true) is called, so nothing is drawn by default.
     */
    private boolean showWave;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x66FFFFFF);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showWave || getWidth() == 0) return;
        int w = getWidth(), h = getHeight();
        // The amplitude is a quarter of the height, so the wave spans the middle half of the view.
        float amplitude = h / 4f, shift = waveShiftRatio * w;
        path.reset();
        path.moveTo(0, h);
        // Sampled every 4 pixels; the last sample may fall short of w, and the lineTo to the
        // bottom-right corner covers the gap.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, h / 2f + amplitude * (float) Math.sin(2 * Math.PI * (x + shift) / w));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
