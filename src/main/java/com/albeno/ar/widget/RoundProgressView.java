/*
 * Draws two concentric rings, or two pie wedges, that both show curProgress as a fraction of
 * maxProgress. The constructor reads colors, the maximum, the draw style and the ring width from
 * the RoundProgressImage attributes. setCurProgress stores the value, and onDraw draws for each
 * ring a full track circle, then a progress arc that starts at the top and sweeps clockwise.
 * onDraw ends by invalidating itself, so the view redraws frame after frame.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.yixun.R;

public class RoundProgressView extends View {
    /**
     * 圆环外的轨迹值
     */
    private int trackColor;

    /**
     * 圆环外的进度条颜色
     */
    private int progressColor;

    /**
     * 圆环轨迹
     */
    private int innerTrackColor;

    /**
     * 圆环进度条颜色
     */
    private int innerProgressColor;

    /**
     * 圆形填充色
     */
    private int fillColor;

    private Paint paint;

    /**
     * 当前的进度
     */
    private int curProgress = 0;

    /**
     * 最大的进度值
     */
    private int maxProgress;

    /**
     * 圆形填充还是圆环
     */
    private int drawStyle;

    /**
     * 圆环的圆环宽度
     */
    private float ringWidth;

    /**
     * 字体大小
     */
    private float textSize;

    /**
     * 是否显示进度值的文字
     */
    private boolean showText;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults when an attribute is absent: maxProgress 15000, style 0 (ring), ring width 20
     * pixels, and white, gray, white, cyan and black for the five colors.
     */
    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();

        TypedArray arry = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressImage, defStyleAttr, 0);
        this.trackColor = arry.getColor(R.styleable.RoundProgressImage_out_round_track_color, Color.WHITE);
        this.progressColor = arry.getColor(R.styleable.RoundProgressImage_out_round_progress_color, Color.GRAY);
        this.innerTrackColor = arry.getColor(R.styleable.RoundProgressImage_inside_round_track_color, Color.WHITE);
        this.innerProgressColor = arry.getColor(R.styleable.RoundProgressImage_inside_round_progress_color, Color.CYAN);
        this.fillColor = arry.getColor(R.styleable.RoundProgressImage_fill_color, Color.BLACK);
        this.maxProgress = arry.getInteger(R.styleable.RoundProgressImage_max_progress, 15000);
        this.drawStyle = arry.getInt(R.styleable.RoundProgressImage_draw_style, 0);
        this.ringWidth = arry.getDimension(R.styleable.RoundProgressImage_ring_width, 20);
        this.textSize = arry.getDimension(R.styleable.RoundProgressImage_text_size, 16);
        this.showText = arry.getBoolean(R.styleable.RoundProgressImage_show_text, true);

        arry.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Only the width is used, so the view is treated as square. Width 200 with ringWidth 20
        // gives a first radius of 100 - 20 = 80 and a second of 100 - 40 = 60.
        int center = width / 2;

        // 圆环的半径
        int radius = center - (int)(ringWidth);

        // 绘制出圆形轨道
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        // The stroke is centered on the radius, so pulling the radius in by ringWidth leaves a
        // margin of half a ring width between the ring and the view edge.
        canvas.drawCircle(center, center, radius, paint);

        // 绘制出圆形的进度
        paint.setColor(progressColor);

        // The arc bounds are the square around the track circle, so the arc lies on the track.
        RectF rectF = new RectF(center - radius, center - radius,
                center + radius, center + radius);

        switch (drawStyle) {
            case 0: {   // 圆环
                paint.setStyle(Paint.Style.STROKE);
                // 270 degrees is the top in Android's clockwise angles; the integer sweep
                // truncates, so 7500 of 15000 gives 180 degrees and 100 of 15000 gives 2.
                canvas.drawArc(rectF, 270, (curProgress * 360) / maxProgress, false, paint);
                break;
            }

            case 1: {   // 扇形
                // The wedge is filled from the center; at zero progress it is not drawn, and any
                // drawStyle other than 0 or 1 draws only the tracks.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(curProgress != 0) {
                    canvas.drawArc(rectF, 270, (curProgress * 360) / maxProgress, true , paint);
                }

                break;
            }
        }


        // 绘制内层轨道
        paint.setColor(innerTrackColor);

        // The inner ring sits one ring width further in; with the stroke as wide as ringWidth the
        // two rings meet edge to edge.
        int innerRadius = center - (int)(ringWidth * 2);

        paint.setColor(innerTrackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, innerRadius, paint);

        // 绘制进度
        paint.setColor(innerProgressColor);

        RectF inner = new RectF(center - innerRadius, center - innerRadius,
                center + innerRadius, center + innerRadius);

        switch (drawStyle) {
            case 0: {   // 圆环
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(inner, 270, (curProgress * 360) / maxProgress, false, paint);
                break;
            }

            case 1: {   // 扇形
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(curProgress != 0) {
                    canvas.drawArc(inner, 270, (curProgress * 360) / maxProgress, true , paint);
                }

                break;
            }
        }

        // Requesting a new frame from inside onDraw keeps the view redrawing continuously.
        invalidate();
    }

    public int getmCurProgress() {
        return curProgress;
    }

    /**
     * Negative input throws; input above maxProgress is stored as maxProgress; only input within
     * range posts an invalidate from this method.
     */
    public synchronized void setCurProgress(int curProgress) {
        if(curProgress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if(curProgress > maxProgress) {
            this.curProgress = maxProgress;
        }
        if(curProgress <= maxProgress) {
            this.curProgress = curProgress;
            postInvalidate();
        }
    }
}
