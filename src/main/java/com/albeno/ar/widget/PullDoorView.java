/*
 * A full-size background image that the user drags vertically like a door, moved with scrollTo
 * between closed at scroll 0 and open at scroll −rawY. A touch sequence records where the finger
 * went down and makes the door follow it. On release the door either snaps back or completes the
 * move, depending on snapThreshold. The Scroller feeds computeScroll for moves started by
 * startBounceAnim. Setup runs only when the context is a HomeActivity.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.albeno.ar.activity.HomeActivity;

public class PullDoorView extends RelativeLayout{
	
	private Scroller scroller;
	private HomeActivity activity;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int downY = 0;
	private int touchY = 0;
	private int deltaY = 0;
	private int rawY;
	private int snapThreshold;
	private boolean hideOnFinish = false;
	private boolean dragging = false;
	private boolean startedOpen = false;
	private ImageView bgImage;
	
	public PullDoorView(Context context) {
		super(context);
		if(context instanceof HomeActivity){
			this.activity = (HomeActivity) context;
			this.init();
		}
	}
	
	public PullDoorView(Context context, AttributeSet attrs){
		super(context, attrs);
		if(context instanceof HomeActivity){
			this.activity = (HomeActivity) context;
			this.init();
		}
	}
	
	private void init(){
		AnticipateInterpolator interpolator = new AnticipateInterpolator();
		this.scroller = new Scroller(this.activity, interpolator);
		
		//get display metrics
		WindowManager windowManager = (WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.screenHeight = metrics.heightPixels;
		this.screenWidth = metrics.widthPixels;
		// Drags of no more than one eighth of the screen height snap back, e.g. 240 px on a 1920
		// px tall screen; longer drags complete the move to open or closed.
		this.snapThreshold = this.screenHeight/8;
		this.setBackgroundColor(Color.argb(0, 0, 0, 0));
		this.bgImage = new ImageView(this.activity);
		this.bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(this.bgImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void setBgImage(int resId){
		this.bgImage.setImageResource(resId);
	}
	
	public void setBgImage(Drawable drawable){
		this.bgImage.setImageDrawable(drawable);
	}
	
	/**
	 * Scroll values are negative when open, so startY and dy follow that sign. computeScroll then
	 * steps the Scroller on each frame.
	 */
	public void startBounceAnim(int startY, int dy, int duration){
		this.scroller.startScroll(0, startY, 0, dy, duration);
		this.invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(!dragging){
				int downY = (int) event.getY();
				// With the door at the open position, a drag starts only when the touch lands
				// below rawY, where the shifted content now sits.
				if(Math.abs(this.getScrollY()) == rawY){
					if(downY > rawY){
		        		startedOpen = true;
		        		this.downY = downY;
		        		dragging = true;
					}
				}
				else{
					startedOpen = false;
					this.downY = downY;
					dragging = true;
				}
			}
			return dragging;
		case MotionEvent.ACTION_MOVE:
			if(dragging){
				touchY = (int) event.getY();
				deltaY = touchY - downY;
				if (deltaY > 0) {
					// Only the matching direction moves the door, down from closed or up from
					// open, so the door follows the finger by deltaY.
					if (!startedOpen) this.scrollTo(0, -deltaY);
				}
				else {

					if (startedOpen) this.scrollTo(0, -rawY -deltaY);
				}
			}
			break;
		case MotionEvent.ACTION_UP: {
			if(dragging){
				touchY = (int) event.getY();
				deltaY = touchY - downY;
				if (deltaY > 0) {
					if (!startedOpen && Math.abs(deltaY) <= this.snapThreshold) {
						this.scrollTo(0, 0); //close door
					} else if (!startedOpen) {
						this.scrollTo(0, -rawY); //open door
					}
				}

				else {
					// Example with rawY 600 and a 240 px threshold: pulling an open door up by 200
					// leaves it open, while pulling it up by 300 closes it.
					if (startedOpen && Math.abs(deltaY) <= this.snapThreshold) {
						this.scrollTo(0, -rawY); //open door
					} else if (startedOpen) {
						this.scrollTo(0, 0); //close door
					}
				}
				dragging = false;
			}
		}
			break;
		default:
			break;
		}
		// Returning true while a drag is active keeps the later move and up events coming to this
		// view.
		return dragging;
	}
	
	/**
	 * Sets the open offset and jumps straight to the open position without animation.
	 */
	public void setRawY(int rawY){
		this.rawY = rawY;
		this.scrollTo(0, -rawY);
	}
	
	@Override
	public void computeScroll(){
		if(this.scroller.computeScrollOffset()){
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.postInvalidate();
		}
		else if(this.hideOnFinish){
			this.setVisibility(GONE);
		}
	}
}
