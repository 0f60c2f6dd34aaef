/*
 * Plays a pulsing animation of three filled concentric circles around a fixed center. The
 * constructor fixes the center and the radius limits, and each onDraw paints the circles, steps
 * their radii by one pixel and invalidates itself, so every frame moves the animation on. The
 * circles share two direction flags that tie the outer circle's motion to the inner one's.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.ar.util.DensityUtil;

public class ScaleView extends View{
    /**
     * 最内层的圆半径
     */
    private int innerRadius;

    /**
     * 中间层的半径
     */
    private int middleRadius;

    /**
     * 最外面的半径
     */
    private int outerRadius;

    /**
     * 最内层园的圆心X，Y坐标
     */
    private float centerX;
    private float centerY;

    /**
     * 画笔
     */
    private Paint paint;

    private boolean innerExpanding = true;
    private boolean outerExpanding = true;

    private int innerMin;
    private int middleMin;
    private int outerMin;
    private int color1;
    private int color2;
    private int color3;
    private int innerMax;
    private int outerMax;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        // 圆心处理

        int width = getWidth();
        int height = getHeight();

        // The center sits at half of 120dp on both axes, whatever size the view is laid out at.
        int diff = DensityUtil.dip2px(context, 120);
        centerX = diff / 2.0f;
        centerY = centerX;

        // 半径
        innerMin = DensityUtil.dip2px(context, 40);
        // The circle named inner has the largest radius and is drawn first, so the middle and
        // outer circles paint over its center.
        middleMin = DensityUtil.dip2px(context, 30);
        outerMin = DensityUtil.dip2px(context, 20);

        innerMax = DensityUtil.dip2px(context, 50);
        outerMax = DensityUtil.dip2px(context, 30);

        // All three radii start at their minimum and expand first.
        innerRadius = innerMin;
        middleRadius = middleMin;
        outerRadius = outerMin;

        color1 = Color.rgb(250, 182, 33);
        color2 = Color.rgb(251, 204, 102);
        color3 = Color.rgb(253, 237, 202);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制最内层
        paint.setColor(color1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        // 绘制中间层
        paint.setColor(color2);
        canvas.drawCircle(centerX, centerY, middleRadius, paint);

        // 绘制最外面
        paint.setColor(color3);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        // 变化
        if(innerExpanding) {
            // 最内层和中间层增大
            innerRadius++;
            // Inner and middle move together, so their gap stays constant while inner swings
            // between innerMin and innerMax.
            middleRadius++;

            if(innerRadius >= innerMax) {
                innerExpanding = false;
            }
        } else {
            innerRadius--;
            middleRadius--;

            if(innerRadius <= innerMin) {
                innerExpanding = true;
            }
        }

        // 最外层的处理
        if(outerExpanding) {
            // The outer circle only moves in the same direction as inner, within its own limits,
            // so it holds still at a limit until inner turns around.
            if(innerExpanding) {
                // 只在最外层增大
                outerRadius++;
                if (outerRadius >= outerMax) {
                    outerExpanding = false;
                }
            }
        } else {
            if(!innerExpanding) {   // 就要和前两个圆同时变化
                outerRadius--;
                if(outerRadius <= outerMin) {
                    outerExpanding = true;
                }
            }
        }

        // Invalidating from onDraw schedules the next frame, which keeps the animation running.
        invalidate();
    }
}
