/*
 * Draws a round progress badge: a shaded disc, a colored segment filled from the bottom that rises
 * with progress, a centered percentage and a white outline ring. setCurProgress stores the
 * progress and its text and posts a redraw. onMeasure makes the view a square from the exact width
 * or height, and every onDraw derives the segment's arc angles from the progress fraction. Drawing
 * uses a software layer from the moment the view is attached.
 */
package com.albeno.ar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaterCircleView extends View{
    private int width;
    private int height;

    // 当前进度
    private int progress = 0;
    private int maxProgress = 100;
    private String progressText = "0%";
    private String statusLabel = "上传中";

    private Paint ringPaint;
    private Paint textPaint;
    private Paint arcPaint;     // 最上面的圆弧画笔
    private Paint shadowPaint;      // 阴影画笔
    private Context context;

    private int strokeWidth = 4;

    public WaterCircleView(Context context) {
        super(context);
        this.context = context;
        initPaints(this.context);
    }

    public WaterCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(this.context);
    }

    public WaterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(this.context);
    }

    /**
     * Negative input throws; input above 100 is clamped to 100, and the stored text becomes the
     * value followed by "%".
     */
    public synchronized void setCurProgress(int curProgress) {
        if(curProgress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if(curProgress > maxProgress) {
            curProgress = maxProgress;
        }
        if(curProgress <= maxProgress) {
            this.progress = curProgress;
            this.progressText = curProgress + "%";
            postInvalidate();
        }
    }

    private void initPaints(Context context) {
        // 圆形边线
        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);

        // 绘制出文字
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(40);

        // 圆弧线
        arcPaint = new Paint();
        arcPaint.setStrokeWidth(1);

        // 阴影部分
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.parseColor("#51000000"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecSize;
        int heightSpecSize;
        // Each axis counts only when its spec is EXACTLY and gives 0 otherwise; the larger one
        // becomes both width and height.
        widthSpecSize = measureWidth(widthMeasureSpec);
        heightSpecSize = measureHeight(heightMeasureSpec);

        // 最大对齐
        width = Math.max(widthSpecSize, heightSpecSize);
        height = width;
        setMeasuredDimension(width, width);
    }

    private int measureWidth(int widthMeausreSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(widthMeausreSpec);
        int size = MeasureSpec.getSize(widthMeausreSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY: {
                result = size;
                break;
            }
        }

        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY: {
                result = size;
                break;
            }
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.TRANSPARENT);

        // 绘制底部的阴影
        canvas.drawCircle(width / 2, height / 2, (width - strokeWidth) / 2, shadowPaint);

        // maxProgress is 100 here, so 50 gives 0.5.
        float percent = (float)progress / maxProgress;

        // 绘制圆弧
        float arcCenterAngle = (float) (Math.asin(Math.abs(((width / 2) * percent) - (width / 4)) / (width / 4)) * 180 / Math.PI);
        // The angle is asin(|2p - 1|), which puts the segment's chord at a distance R times |2p -
        // 1| from the center, so the level rises linearly. At p = 0.5 the angle is 0: start 0,
        // sweep 180, the lower half. At p = 0.75 it is 30: start 330, sweep 240. At p = 0 the
        // sweep is 0, and at p = 1 it covers the full 360.
        float startAngle;
        float sweepAngle;
        // Above half, the arc runs through the bottom and past the sides, so the filled part is
        // larger than a half disc; up to half, it stays below the center.
        if(percent > 0.5f) {
            startAngle = 360 - arcCenterAngle;
            sweepAngle = arcCenterAngle * 2 + 180;
        } else {
            sweepAngle = 180 - arcCenterAngle * 2;
            startAngle = arcCenterAngle;
        }

        // 矩形
        RectF rectF = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        // 使用渐变色
        arcPaint.setShader(new LinearGradient(width / 2, 0f, width / 2,  height, Color.parseColor("#FCDF58"), Color.parseColor("#FA6396"), Shader.TileMode.CLAMP));

        // 绘制圆弧
        canvas.drawArc(rectF, startAngle, sweepAngle, false, arcPaint);

        // 用于测量字符串的长度
        float statusTextLength = textPaint.measureText(statusLabel);
        // The percentage is centered horizontally, with its baseline 20 pixels below the center.
        float percentTextLength = textPaint.measureText(progressText);

        //绘制文字
        canvas.drawText(progressText, (width * 4 / 8) - (percentTextLength / 2f), (height / 2) + 20 , textPaint);

        // 绘制最外层
        canvas.drawCircle(width / 2, height / 2, (width - strokeWidth) / 2, ringPaint);

    }

    @Override
    protected void onAttachedToWindow() {
        // A software layer is set for every later draw of this view.
        super.onAttachedToWindow();

        // 使用软件绘制层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
