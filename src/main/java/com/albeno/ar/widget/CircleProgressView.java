/*
 * Draws a circular progress meter in three layers: an empty ring image, then a pie wedge filled
 * from a full ring image, then the percentage with a smaller percent sign. The constructors read
 * colour, text size, sweep and maximum from XML and build the paints. onMeasure picks a square
 * size, and loadBitmaps then scales both images to it and sets up the shader and the arc
 * rectangle. onDraw needs those, so it depends on a measure pass having run first.
 * updateSweepValue changes the progress and asks for a redraw.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.yixun.R;

public class CircleProgressView extends View {

    private int percent;
    private int circleSize;
    private float center;
    private float sweepAngle;
    private float sweepValue;
    private float maxValue;
    
    private Bitmap emptyBitmap;
    private Bitmap fullBitmap;
    
    private Paint percentTextPaint;
    private Paint bitmapPaint;
    private Paint symbolPaint;
    private RectF arcRect;
    
    private float textSize;
    private int textColor;

    public CircleProgressView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * 从xml中读取控件属性
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        // Styleable entries are read by index. The defaults are a maximum of 100, a sweep of 0, a
        // text size of 36 px and opaque black.
        maxValue = attributes.getInteger(3, 100);
        sweepValue = attributes.getInteger(2, 0);
        textSize = attributes.getDimension(1, 36);
        textColor = attributes.getColor(0, 0xFF000000);

        attributes.recycle();

        // Provisional size taken from the dimension resource; onMeasure replaces it.
        circleSize = (int)context.getResources().getDimension(R.dimen.circle_width);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        bitmapPaint =  new Paint();
        //设置抗锯齿
        bitmapPaint.setAntiAlias(true);

        percentTextPaint = new Paint();
        percentTextPaint.setColor(textColor);
        percentTextPaint.setTextSize(textSize);
        percentTextPaint.setStrokeWidth(0);  //设置笔触宽度为0
        percentTextPaint.setTextAlign(Paint.Align.CENTER);
        symbolPaint = new Paint();
        symbolPaint.setColor(textColor);
        percentTextPaint.setStrokeWidth(0);
        symbolPaint.setTextSize(textSize / 2);
        symbolPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The percent is truncated but the angle is not: a sweep of 25 with a maximum of 80 gives
        // a percent of 31 and an angle of 112.5 degrees.
        percent = (int) (sweepValue * 100 / maxValue);
        // The arc starts at -90 so the wedge begins at twelve o'clock and grows clockwise. The
        // bitmap paint's shader fills it from the full image, which shows over the empty one.
        sweepAngle = sweepValue / maxValue * 360F;
        //绘制控件
        canvas.drawBitmap(emptyBitmap, 0F, 0F, null);

        //绘制扇形
        canvas.drawArc(arcRect, -90, sweepAngle, true, bitmapPaint);

        //绘制百分比
        String text = percent + "";
        int textLength = text.length(); //字符长度
        // A baseline at center plus half the text size roughly centres the digits vertically, and
        // Align.CENTER centres them horizontally on the view's middle.
        canvas.drawText(text, 0, textLength, center, center + textSize / 2, percentTextPaint);

        float percentSize = percentTextPaint.measureText(text);  //直接测量文字的长度(像素)
        // The percent sign is centred one full number-width right of center, at half the text
        // size, on the same baseline as the digits.
        canvas.drawText("%", 0, 1, center + percentSize, center + textSize / 2, symbolPaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureSize(widthMeasureSpec);
        int measureHeight = measureSize(heightMeasureSpec);
        // Only EXACTLY specs give a nonzero size, so the larger one wins and the view is always
        // square: an exact 300x200 becomes 300x300.
        circleSize = measureWidth > measureHeight ? measureWidth : measureHeight;  //暂时设置控件宽高相等

        //测量宽高为零时使用默认尺寸
        if(circleSize <= 0) {
            // Falls back to the dimension resource when neither spec was exact, as with
            // wrap_content.
            circleSize = (int)getResources().getDimension(R.dimen.circle_width);
        }
        setMeasuredDimension(circleSize, circleSize);  //此处将测量值写入  不调用则无法改变宽高
        center = circleSize / 2;  //此处应跟随控件的大小进行改变
        // The images are decoded and rescaled on every measure pass, so they always match the
        // latest size.
        loadBitmaps();
    }

    /**
     *  测量尺寸(用于重写onMeasure)
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;
        // AT_MOST and UNSPECIFIED both return 0, which leaves the default size to the caller.
        if(mode == MeasureSpec.EXACTLY) {
            result = size;
        }
        return result;
    }

    /**
     *  加载图片
     */
    private void loadBitmaps() {
        Bitmap testFull = BitmapFactory.decodeResource(getResources(), R.drawable.circle_full);
        Bitmap testEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.circle_emepty);

        // Keeps the scaling below from getting a zero size; 200 px is the last resort.
        if(circleSize <= 0) {
            circleSize = (int)getResources().getDimension(R.dimen.circle_width);
            if(circleSize <= 0) {
                circleSize = 200;
            }
        }

        boolean filter = false; //是否滤波
        fullBitmap = Bitmap.createScaledBitmap(testFull, circleSize, circleSize, filter);
        emptyBitmap = Bitmap.createScaledBitmap(testEmpty, circleSize, circleSize, filter);
        arcRect = new RectF(0, 0, circleSize, circleSize);
        BitmapShader shader = new BitmapShader(fullBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
    }

    /**
     *  更新控件数据
     */
    public void updateSweepValue(float value) {
        // A value of zero leaves the previous sweep in place. Any other value, including one above
        // the maximum, is stored unchecked.
        if(value != 0) {
            sweepValue = value;
        }
        invalidate();  //即刻重新绘制
    }

    //使用软件图层进行绘制
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on each attach, so the view draws through a software layer instead of hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
}
