/*
 * Image view that spins a fixed loading icon while attached: a runnable turns the canvas 30
 * degrees per tick and reposts itself until detaching clears the spinning flag.
 */
package com.albeno.sdk.offline.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.albeno.sdk.R;

public class PDImgView extends AppCompatImageView implements PDIndeterminate{

  private Runnable spinTask;
  private boolean spinning;
  private int     refreshDelay;
  private float   rotation;
  private int     progress = 0;
  private int     max = 100;

  public PDImgView(Context context) {
    super(context);
    init();
  }

  public PDImgView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  // 初始化图片
  private void init() {

    // 设置默认加载图标
    setImageResource(R.drawable.icon_loading_half3x);

    refreshDelay = 83;
    spinTask = new Runnable() {
      @Override
      public void run() {

        // Each tick adds 30 degrees and wraps below 360, so twelve ticks make a full turn; at the
        // default 83 ms delay that is about 996 ms per turn.
        rotation += 30;
        rotation = (rotation < 360 ? rotation : rotation - 360);
        invalidate();
        if (spinning) {
          postDelayed(this, refreshDelay);
        }
      }
    };
  }

  public void setAnimationSpeed(float scale){
    // The delay scales inversely with the argument: scale 2 gives 41 ms, scale 0.5 gives 166 ms.
    refreshDelay = (int)(83/scale);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Rotating about the centre before the image draws keeps the icon turning in place.
    canvas.rotate(rotation, getWidth()/2, getHeight()/2);
    super.onDraw(canvas);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    spinning = true;
    post(spinTask);
  }

  @Override
  protected void onDetachedFromWindow() {
    spinning = false;
    super.onDetachedFromWindow();
  }

  public void setMax(int max) {
    this.max = max;
  }

  @Override
  public void setProgress(int progress) {
    this.progress = progress;
  }
}
