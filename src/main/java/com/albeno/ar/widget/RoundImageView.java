/*
 * Draws the view's drawable through a BitmapShader so it shows clipped to a circle or a rounded
 * rectangle. The constructor reads corner radius, shape type, scale mode and a uniform padding
 * from XML attributes. onMeasure squares the view for shape 0, and onSizeChanged builds the
 * rounded-rectangle bounds for shape 1. Every onDraw rebuilds the shader and its scale matrix from
 * the current drawable and view size, then fills a rounded rectangle when shapeType is 1 and a
 * circle of radius halfSize for any other value.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.albeno.yixun.R;

/**
 * 可以设置为圆角矩形和圆形效果的image
 * 圆形效果会隐藏scaleType
 */
public class RoundImageView extends ImageView {
    /**
     * 圆角的半径
     */
    private int cornerRadius;

    /**
     * 形状类型：圆形、圆角矩形
     */
    private int shapeType;

    /**
     * 控件的边界值
     */
    private int borderTop;
    /**
     * Per-side insets; they shrink the rounded rectangle in onSizeChanged and the scaled area in
     * scale mode 0.
     */
    private int borderBottom;
    private int borderLeft;
    private int borderRight;

    /**
     * 缩放模式
     *  --0 非等比缩放填充
     *  --1 等比缩放填充
     *  --2 等比左对齐
     *  --3 等比居中
     */
    private int scaleMode;

    /**
     * 绘制时缩放的matrix
     */
    private Matrix matrix = new Matrix();

    /**
     * 画笔
     */
    private Paint paint = new Paint();

    /**
     * 图片着色器
     */
    private BitmapShader shader;
    /**
     * Shape passed to drawRoundRect; onSizeChanged builds it for shape 1, and updateShader
     * replaces it in scale modes 2 and 3.
     */
    private RectF borderRect;

    /**
     * 控件的宽度
     */
    private int size;

    /**
     * 控件的半径
     */
    private int halfSize;

    /**
     * When an attribute is absent the defaults are a 10dp corner radius converted to pixels, shape
     * 0 (circle), scale mode 1 and zero padding.
     */
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        // 获取属性值
        TypedArray arry = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        this.cornerRadius = arry.getDimensionPixelSize(R.styleable.RoundImageView_corner_radius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        this.shapeType = arry.getInt(R.styleable.RoundImageView_shape_type, 0);
        this.scaleMode = arry.getInt(R.styleable.RoundImageView_scaleMode, 1);    // 默认为等比缩放填充

        // 获取边界值
        this.borderPadding = arry.getDimensionPixelSize(R.styleable.RoundImageView_borderPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 00, getResources().getDisplayMetrics()));
        // One padding value is copied to all four sides; the four-argument setBorderPadding can
        // later set them one by one.
        borderTop = borderPadding;
        borderLeft = borderPadding;
        borderRight = borderPadding;
        borderBottom = borderPadding;


        // The TypedArray is recycled once every value is copied into fields, so it is not read
        // again.
        arry.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For the circle the side is the larger of the two exact measurements, so a 100x80 spec
        // gives a 100x100 view with halfSize 50. A spec that is not EXACTLY counts as 0 (see
        // measureWidth), so wrap_content on both axes gives a 0x0 view.
        if(shapeType == 0) {
            size = Math.max(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
            halfSize = size / 2;
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Maps the bitmap to view pixels with a scale matrix; when there is no drawable or bitmap it
     * returns early and the paint keeps its previous shader.
     */
    private void updateShader() {
        Drawable drawable = getDrawable();
        if(drawable == null) {
            return;
        }

        Bitmap kernalBitmap = drawableToBitmap(drawable);
        if(kernalBitmap == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int bWidth = kernalBitmap.getWidth();
        int bHeight = kernalBitmap.getHeight();

        float scale;
        float scaleY;
        shader = new BitmapShader(kernalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int x = 0;

        if(shapeType == 0) {
            // The shorter bitmap side is scaled to the view side so the circle is covered: a
            // 400x300 bitmap in a 150 view gets 0.5 and becomes 200x150, anchored top-left, with
            // CLAMP repeating edge pixels past the bitmap.
            scale = size * 1.0f / Math.min(bWidth, bHeight);
            scaleY = scale;
        } else {    // 圆角矩形的处理
            switch (scaleMode) {
                case 0:     // 非等比缩放填充
                    // Each axis is stretched on its own to the padded area: width 200, left and
                    // right padding 10, bitmap 90 wide gives an x scale of 2.0.
                    scale = (width - borderLeft - borderRight) * 1.0f / bWidth;
                    scaleY = (height - borderTop - borderBottom) * 1.0f / bHeight;
                    break;
                case 1:     // 等比缩放填充
                    // The larger ratio makes the bitmap cover the whole view; with no translation
                    // the overflow is cut on the right or bottom.
                    scale = Math.max(width * 1.0f / bWidth, height * 1.0f / bHeight);
                    scaleY = scale;
                    break;
                case 2:     // 等比左对齐
                    // The smaller ratio fits the whole bitmap, and borderRect shrinks to the
                    // scaled bitmap's size from the top-left corner.
                    scale = Math.min(width * 1.0f / bWidth, height * 1.0f / bHeight);
                    scaleY = scale;
                    float controlLogicWidth = bWidth * scale;
                    float logicHeight = bHeight * scale;
                    borderRect = new RectF(borderLeft, borderTop, controlLogicWidth, logicHeight);
                    break;
                case 3:    // 等比居中
                    scale = Math.min(width * 1.0f / bWidth, height * 1.0f / bHeight);
                    scaleY = scale;
                    // Centers horizontally: for width 300, height 200 and a 100x200 bitmap the
                    // scale is min(3, 1) = 1, so x = 150 - 50 = 100 and the rectangle runs from
                    // 100 plus the left padding to 200.
                    float wCore = width / 2;
                    x = (int) (wCore - (bWidth * scale) / 2.0f);
                    float rW = bWidth * scale;
                    float rH = bHeight * scale;
                    borderRect = new RectF(borderLeft + x, borderTop, rW + x, rH);
                    break;
                default:
                    scale = Math.max(width * 1.0f / bWidth, height * 1.0f / bHeight);
                    scaleY = scale;
                    break;
            }
        }

        matrix.setScale(scale, scaleY);
        // The translation follows the scale, so x is in view pixels; outside the mode-3 branch x
        // stays 0.
        if(scaleMode == 3) {
            matrix.postTranslate(x, 0);
        }

        // The local matrix places the bitmap under the shapes the paint fills in onDraw.
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is painted into a new
     * ARGB_8888 bitmap at its intrinsic size. An intrinsic size of zero or less (such as -1 for a
     * ColorDrawable) falls back to the view size, and to at least 1 pixel.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0) w = Math.max(getWidth(), 1);
        if (h <= 0) h = Math.max(getHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable paints into its bounds.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even the shape.
        if(getDrawable() == null) { // 没有需要绘制的图片
            return;
        }

        // 更新着色器
        updateShader();

        // The rounded rectangle uses the borderRect built in onSizeChanged or updateShader; the
        // circle uses halfSize, which only onMeasure sets, and only for shape 0.
        if(shapeType == 1) {
            // 绘制矩形
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
        } else {
            // 绘制圆形
            canvas.drawCircle(halfSize, halfSize, halfSize, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // 获取整个框架view的边界
        if(shapeType == 1) {
            // The rectangle is inset by the four paddings as they are when the size changes.
            borderRect = new RectF(borderLeft + 0, borderTop + 0, getWidth() - borderRight, getHeight() - borderBottom);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    /**
     * Only an EXACTLY spec yields its size; AT_MOST and UNSPECIFIED give 0.
     */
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

    /**
     * @param padding: 统一设置4个值
     */
    public void setBorderPadding(int padding) {
        borderPadding = padding;
        borderTop = padding;
        borderLeft = padding;
        borderBottom = padding;
        borderRight = padding;
    }

    /**
     * Sets each side separately and leaves borderPadding at its last uniform value; the sides are
     * read at the next onSizeChanged or updateShader.
     */
    public void setBorderPadding(int left, int top, int right, int bottom) {
        borderLeft = left;
        borderTop = top;
        borderRight = right;
        borderBottom = bottom;
    }

    private int borderPadding;
}
