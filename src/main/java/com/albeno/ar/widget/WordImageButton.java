/*
 * Draws text over an image button's picture, both taken from the layout attributes: the word comes
 * from android:text and its colour from android:textColor, white if absent. The word is read once
 * in the constructor and cannot be changed later.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 带文字的图片按钮: writes its word (android:text, in android:textColor) over its picture. For the
 * placeholder art of a control that the code shows and hides by itself or keeps in a weighted row,
 * where a word laid over it would not follow it.
 */
public class WordImageButton extends AppCompatImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence word;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // framework attributes, in the ascending order obtainStyledAttributes needs
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.text});
        paint.setColor(a.getColor(0, Color.WHITE));
        word = a.getText(1);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture is drawn first so the word lies on top of it; a button without text draws
        // only the picture.
        super.onDraw(canvas);
        if (word == null) return;
        // 12sp, smaller where the word would not fit the control's width
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        // Example: a 60-pixel-wide button with a four-letter word caps the size at 15 pixels,
        // below the 36 pixels that 12sp gives at density 3.
        paint.setTextSize(Math.min(size, getWidth() / (float) word.length()));
        // Subtracting ascent and descent from the height and halving the result centres the glyphs
        // vertically.
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
