/*
 * Draws a smooth temperature curve through evenly spaced points, with a dot and a "℃" label at
 * each value, revealed left to right by an animation. setArgs must run first: it stores the data,
 * creates the paints and lays out the points. onMeasure takes the width from the point layout and
 * the height from the spec. startAnimator starts a 0-to-1 animator, and onDraw re-lays out the
 * points while it runs, then clips the drawing to the animated fraction of the width. buildPath
 * turns the points into cubic segments whose control points come from neighbor-based tangents.
 */
package com.albeno.ar.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TmpGraphicView extends View {
    private Paint linePaint;
    private Paint textPaint;
    private Paint dotPaint;
    private int spacing;
    private int startX;
    private List<Integer> values;
    private int viewWidth;
    private int viewHeight;
    private final float tension = 0.2f;
    private Path path;

    private int gradientStartColor;
    private int gradientEndColor;

    private List<Point> points;
    private final int dotStrokeWidth = 16;
    private final int lineStrokeWidth = 6;
    private final int textOffset = 20;

    private int labelMode;
    private final int textOffsetBelow = 30;

    private boolean started;

    private final int bottomMargin = 20;
    private ValueAnimator animator;

    public TmpGraphicView(Context context) {
        super(context);
    }

    public TmpGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TmpGraphicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the three paints; onDraw uses them, so this must run before the first draw, which
     * setArgs ensures.
     */
    public void init() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30f);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(16.f);
        dotPaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6.f);
    }

    /**
     * Stores the data, lays out the points and calls requestLayout, because onMeasure reports
     * viewWidth as computed here.
     */
    public void setArgs(int startX, int spacing, List<Integer> values,
                        int gradientStartColor, int gradientEndColor, int lableMode) {
        this.startX = startX;
        this.spacing = spacing;
        this.values = values;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        this.labelMode = lableMode;

        init();
        layoutPoints();
        requestLayout();
    }

    private void layoutPoints() {
        int startX = this.startX;

        // 求取最大最小值
        Object [] objects = values.toArray();
        // A sorted copy gives min and max; an empty list makes the index at objects.length - 1
        // throw.
        Arrays.sort(objects);
        int max = (Integer) objects[objects.length - 1];
        int min = (Integer) objects[0];

        // Integer pixels per degree from the height minus label and dot room: height 300 gives 300
        // - 20 - 30 - 16 - 40 = 194, and a range of 10 gives 19.
        int pixPerDegree = max == min ? 0 : (viewHeight - textOffset - textOffsetBelow - dotStrokeWidth - 40) / (max - min);
        points = new ArrayList<Point>(values.size());
        for(int i = 0; i < values.size(); i++) {
            // Continuing that example, the minimum lands at y 264 and the maximum at 300 - 190 -
            // 36 = 74.
            int y = viewHeight - (values.get(i) - min) * pixPerDegree - dotStrokeWidth - textOffset;

            if(labelMode == -1) {
                y = y - 50;
            }

            // When all values are equal, every point sits at mid-height, which also overrides the
            // upward shift for labels below.
            if(pixPerDegree == 0) {
                y = viewHeight / 2;
            }

            Point point = new Point(startX, y);
            points.add(point);
            startX = startX + spacing;
        }

        // The width adds startX after the last point as well: startX 40, spacing 100 and five
        // values put x at 40 to 440, giving a width of 480.
        viewWidth = startX - spacing + this.startX;

        // 生成path
        path = buildPath(points);

        invalidate();
    }

    /**
     * Resetting started makes the next onDraw lay out the points again with the measured height.
     */
    public void startAnimator() {
        started = false;

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(2000);

        animator.start();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Points are recomputed on the first draw after startAnimator and on every draw while the
        // animator runs, because setArgs may run before onMeasure sets viewHeight.
        if(!started || (animator != null && animator.isRunning())) {
            layoutPoints();
            started = true;
        }

        if(points == null || points.size() == 0) {
            return;
        }

        // Before startAnimator there is no animator, so nothing is drawn.
        if(null == animator) {
            return;
        }

        // The animated fraction limits the visible width: a width of 480 at 0.5 shows the left 240
        // pixels.
        float progress = (Float)animator.getAnimatedValue();
        // 设置显示区域
        canvas.clipRect(new RectF(0, 0, (int)(viewWidth * progress), viewHeight));
        // 绘制LINE
        linePaint.setShader(new LinearGradient(0, 0, viewWidth, viewWidth, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
        if(path != null) {
            canvas.drawPath(path, linePaint);
        }

        // 绘制点
        for(int i = 0; i < points.size(); i++) {
            // 绘制点
            Point point = points.get(i);
            String text = values.get(i) + "℃";
            float textWidth = textPaint.measureText(text);

            // Labels sit textOffset above the point; in label mode -1 they sit 50 pixels below it
            // instead.
            int textY = (int) (point.y - textOffset);
            if(labelMode == - 1) {
                textY = (int) (point.y + textOffset + textOffsetBelow);
            }

            canvas.drawText(text, point.x - textWidth / 2.0f, textY, textPaint);
            canvas.drawPoint(point.x, point.y, dotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the point layout, not the spec; a height spec that is not EXACTLY
        // gives 0.
        viewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        if(mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return 0;
        }
    }

    /**
     * Returns null for fewer than two points, and onDraw then draws only dots and labels; it also
     * writes each Point's tangent fields.
     */
    private Path buildPath(List<Point> points) {
        if(points.size() < 2) {
            return null;
        }

        Path path = new Path();
        for(int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if(i == 0) { //首
                Point next = points.get(i + 1);
                // End points use the single neighbor difference; interior points use the
                // difference across both neighbors, so for x 0, 100, 200 the tangentX values are
                // 20, 40 and 20.
                point.tangentX = (next.x - point.x) * tension;
                point.tangentY = (next.y - point.y) * tension;
            } else if(i == points.size() - 1) {  // 尾
                Point prev = points.get(i - 1);
                point.tangentX = (point.x - prev.x) * tension;
                point.tangentY = (point.y - prev.y) * tension;
            } else {
                Point next = points.get(i + 1);
                Point prev = points.get(i - 1);
                point.tangentX = (next.x - prev.x) * tension;
                point.tangentY = (next.y - prev.y) * tension;
            }

            // 构造路径
            if(i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                Point prev = points.get(i - 1);

                // Each segment's control points sit one tangent after the previous point and one
                // tangent before the current one, which keeps the curve's direction continuous
                // through every point.
                path.cubicTo(prev.x + prev.tangentX, prev.y + prev.tangentY,
                        point.x - point.tangentX, point.y - point.tangentY,
                    point.x, point.y);
            }
        }

        return path;
    }

    /**
     * A point in view pixels, with the tangent that buildPath fills in for the curve's control
     * points.
     */
    private class Point {
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x;
        public float y;
        public float tangentX;
        public float tangentY;
    }
}
