/*
 * Draws the numbers 1 to maxNumber in equal rows filling its height, with the row at index choose
 * in pink bold and the others in white.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码指示: the page numbers 1..max in a column, the chosen one highlighted.
 */
public class CharSlideMenu extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxNumber;
    /**
     * Zero-based: choose 0 highlights the label 1, and a value outside 0..maxNumber-1 highlights
     * nothing.
     */
    private int choose;

    public CharSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        invalidate();
    }

    public void setChoose(int choose) {
        this.choose = choose;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maxNumber <= 0) {
            return;
        }
        // Example: a height of 280 and maxNumber 10 give 28-pixel rows; subtracting half of
        // descent plus ascent centres each label's glyphs on the middle of its row.
        float rowHeight = getHeight() / (float) maxNumber;
        for (int i = 0; i < maxNumber; i++) {
            paint.setColor(i == choose ? Color.parseColor("#FA61A2") : Color.WHITE);
            paint.setFakeBoldText(i == choose);
            canvas.drawText(String.valueOf(i + 1), getWidth() / 2f, rowHeight * i + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
