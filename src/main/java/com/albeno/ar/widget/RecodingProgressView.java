/*
 * Draws a white ring arc clockwise from the top inside a square view, its sweep being the share of
 * progress in maxProgress. Progress and maximum come from styled attributes or setProgress. onDraw
 * recomputes the stroke and bounds from the current size on each pass.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.albeno.yixun.R;

public class RecodingProgressView extends View{
	
	private Paint paint;
	private RectF rect;
	private int size;
	private int strokeWidth = 0;
	
	private int progress;
	private int maxProgress;
	
	public RecodingProgressView(Context context) {
		super(context);
		this.initPaint();
	}

	public RecodingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(context, attrs);
		this.initPaint();
	}

	public RecodingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initAttrs(context, attrs);
		this.initPaint();
	}

	private void initPaint(){
		this.paint = new Paint();
	}
	
	private void initAttrs(Context context, AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordingProgressView); 
		// Read by raw index from the RecordingProgressView styleable; progress defaults to 0 and
		// the maximum to 15000.
		this.progress = typedArray.getInteger(2, 0);
		this.maxProgress = typedArray.getInteger(3, 15000);
		typedArray.recycle();
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		// Values above the maximum are clamped to it, and the ring is repainted in either case.
		if(this.progress > this.maxProgress){
			this.progress = this.maxProgress;
		}
		this.postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Uses the smaller side so the ring stays circular and sits in the top-left square.
		if(width != height){
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		
		// The stroke scales with size: width 110 gives 110 × 4 / 55 = 8 px. The oval is inset by
		// half of that, 4 px, so the stroke stays inside the view.
		this.strokeWidth = width * 4 / 55;
		this.paint.setAntiAlias(true); //set anti alias
		this.paint.setStrokeWidth(this.strokeWidth);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(this.getResources().getColor(com.albeno.sdk.R.color.white));
		
		this.rect = new RectF();
		this.rect.left = this.strokeWidth / 2;
		this.rect.top = this.strokeWidth / 2;
		this.rect.right = width - this.strokeWidth / 2;
		this.rect.bottom = height - this.strokeWidth / 2 ;
		// Integer maths: progress 7500 of 15000 sweeps 360 × 7500 / 15000 = 180 degrees.
		canvas.drawArc(this.rect, -90, 360 * this.progress / this.maxProgress, false, this.paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the larger exact dimension. Any non-exact spec counts as 0, so a size must be
		// given in at least one axis for the ring to show.
		this.size = Math.max(this.measureSize(widthMeasureSpec), this.measureSize(heightMeasureSpec));
		this.setMeasuredDimension(this.size, this.size);
	}

	private int measureSize(int measureSpec){
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode){
			case MeasureSpec.EXACTLY: {
				result = size;
				break;
			}
			default: {
				break;
			}
		}
		return result;
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
