/*
 * Frame layout that paints its own background as a filled rounded rectangle covering the whole
 * view, in a colour and corner radius set from outside. Every constructor runs the same init,
 * onSizeChanged keeps the rectangle matched to the view size, and onDraw fills it.
 */
package com.albeno.sdk.offline.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.albeno.sdk.R;
import com.albeno.sdk.util.ISARDensityUtil;

public class PDBackgroundLayout extends FrameLayout{

  private Paint basePaint;
  private RectF  bounds;
  private float  cornerRadius;

  public PDBackgroundLayout(Context context) {
    super(context);

    initView();
  }

  public PDBackgroundLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView();
  }

  public PDBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView();
  }

  private void initView(){

    setBaseColor(getContext().getResources().getColor(R.color.kprogresshud_grey_color));
    // A non-null background drawable, even a transparent one, makes the view group call onDraw,
    // where the rounded shape is the only visible fill.
    setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
  }

  public void setCornerRadius(float cornerRadius) {
    // The stored radius is whatever dip2px returns for the argument; onDraw uses it for both the x
    // and y corner radius.
    this.cornerRadius = ISARDensityUtil.dip2px(getContext(), cornerRadius);
  }

  public void setBaseColor(int color){

    basePaint = new Paint();
    basePaint.setColor(color);
    basePaint.setStyle(Paint.Style.FILL);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    super.onSizeChanged(w, h, oldw, oldh);
    bounds = new RectF(0, 0, w, h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, basePaint);
  }
}
