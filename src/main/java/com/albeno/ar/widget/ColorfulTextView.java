/*
 * Replaces TextView's own text drawing with a single line painted through a left-to-right linear
 * gradient that spans the view's width. The text is centred in the view using its measured bounds.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * TextView drawing its text with a horizontal color gradient
 */
public class ColorfulTextView extends TextView {

    private LinearGradient gradient;  //渐变渲染器
    private int viewWidth = 0;
    private Paint textPaint;

    private Rect textBounds = new Rect();  //存储文字的长宽

    private int startColor;
    private int endColor;

    /**
     * This constructor skips the attribute read, so both colours keep the int default 0, which is
     * fully transparent.
     */
    public ColorfulTextView(Context context) {
        super(context);
    }

    public ColorfulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ColorfulTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorfulTv, 0, 0);
            // Styleable index 1 gives the gradient's left colour and index 0 its right colour;
            // both default to white.
            startColor = attributes.getColor(1, Color.WHITE);
            endColor = attributes.getColor(0, Color.WHITE);
            attributes.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getMeasuredWidth();
        textPaint = getPaint();

        String text = getText().toString();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);  //存储文字长宽至bounds
        // A new gradient is built on every draw, so it follows changes in width.
        gradient = new LinearGradient(0, 0, viewWidth, 0,
                startColor, endColor, Shader.TileMode.CLAMP);

        //获取控件高度及文字高度，使text显示在控件中间
        textPaint.setShader(gradient);
        // Integer halves centre the bounds box: a width of 300 and a text width of 100 give x =
        // 100. The baseline sits half the text height below the middle.
        canvas.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2,
                getMeasuredHeight() / 2 + textBounds.height() / 2, textPaint);

    }
}
