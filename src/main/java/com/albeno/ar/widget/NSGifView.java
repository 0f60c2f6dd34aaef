/*
 * Shows a looping weather animation by decoding one drawable per tick from a fixed frame list
 * chosen by the weather type. setImagePath picks the list and shows its first frame on the calling
 * thread. startAnimation then spawns a worker thread that runs this view's run loop, decoding the
 * next frame into currentBitmap and posting updateRunnable so the image is set on the UI thread.
 * The animating and hasFrames flags and animationThread are shared by both threads and end the
 * loop when cleared or replaced.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.albeno.ar.util.WeatherImageUtil;
import com.albeno.yixun.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NSGifView extends AppCompatImageView implements Runnable{
    
    /**
     * Set by startAnimation and cleared by stopAnimation or setImagePath; the worker loop checks
     * it on each tick.
     */
    private boolean animating = false;
    /**
     * True only after setImagePath chose rain, snow or sunny; startAnimation does nothing while it
     * is false.
     */
    private boolean hasFrames = false;
    /**
     * Written by the worker thread after each decode and read by updateRunnable on the UI thread.
     */
    private Bitmap currentBitmap;
    
    private Runnable updateRunnable = null;
    
    /**
     * Marks which worker owns the loop; a thread whose reference no longer matches stops at its
     * next check.
     */
    private volatile Thread animationThread = null;
    
    /**
     * Counter for the next frame to show; currentFrame holds the list index actually decoded on
     * this tick.
     */
    private int frameIndex = 0;
    private int currentFrame = 0;
    
    /**
     * Filled once in the static block. Each list's size must match the modulus used for that type
     * in run: 21, 27 and 25.
     */
    static List<Integer> rainFrames = new ArrayList<Integer>(21);
    static List<Integer> sunFrames = new ArrayList<Integer>(27);
    static List<Integer> snowFrames = new ArrayList<Integer>(25);
    
    private WeatherImageUtil.HomeWeatherType weatherType = null;
    
    public NSGifView(Context context) {
        super(context);
        this.initRunnable();
    }

    public NSGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initRunnable();
    }
    
    private void initRunnable(){
        this.updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread via post, so the bitmap decoded on the worker thread is
                // applied where views may be touched.
                NSGifView.this.setImageBitmap(currentBitmap);
                NSGifView.this.invalidate();
            }
        };
    }

    public void setImagePath(WeatherImageUtil.HomeWeatherType weatherType){
        // A repeat call with the type already loaded keeps the current frame and any running
        // animation.
        if(this.weatherType == weatherType && this.hasFrames){
            return;
        }
       
        this.weatherType = weatherType;
        
        BitmapFactory.Options ops = null;
        this.frameIndex = 0;
        this.currentFrame = 0;
        
        // Clearing the flag makes a running worker leave its loop after its current tick, so
        // startAnimation must be called again for the new type.
        if(this.animating){
            this.animating = false;
        }
        
        InputStream is = null;
        switch (this.weatherType) {
            case RAIN:
                this.hasFrames = true;
                int firstRainDrawable = rainFrames.get(0);
                is = this.getResources().openRawResource(firstRainDrawable);
                break;
            case SNOW:
                this.hasFrames = true;
                int firstSnowDrawable = snowFrames.get(0);
                is = this.getResources().openRawResource(firstSnowDrawable);
                break;
            case SUNNY:
                this.hasFrames = true;
                int firstSunDrawable = sunFrames.get(0);
                is = this.getResources().openRawResource(firstSunDrawable);
                break;
            // Any other type leaves the previously shown bitmap in place and disables animation.
            default:
                this.hasFrames = false;
                break;
        }
        
        if(!this.hasFrames){
            return;
        }
        // 解码图片
        ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = false;
        // Decoded on the caller's thread. The stream is closed right after, and a close failure is
        // only logged.
        this.currentBitmap = BitmapFactory.decodeStream(is, null, ops);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        this.setImageBitmap(this.currentBitmap);
    }
    
    public void startAnimation(){
        // Starts no new worker while one is flagged as running; setImagePath must have picked an
        // animated type first.
        if(!this.animating && this.hasFrames){
            this.animating = true;
            this.animationThread = new Thread(this);
            this.animationThread.start();
        }
    }
    
    public void stopAnimation(){
        // Only clears the flag. The worker exits after its current decode and sleep, so one more
        // frame may still be posted.
        this.animating = false;
    }
    
    public boolean isAnimating(){
        return this.animating;
    }
    
    @Override
    public void run() {
        
        // The loop runs on the worker thread. Each pass decodes one frame, posts it, then sleeps
        // 100 ms, so frames change about ten times a second at most.
        while(this.animating && this.hasFrames && Thread.currentThread() == this.animationThread){
            
            InputStream is  = null;
            switch (this.weatherType) {
                case RAIN:
                    // frameIndex runs 0..20. On 20 the check sets it to -1, so the increment wraps
                    // it to 0, giving frames 19, 20, 0, 1.
                    this.currentFrame = this.frameIndex % 21;
                    if(this.frameIndex + 1 == 21){
                        this.frameIndex = -1;
                    }
                    this.frameIndex++;
                    int rainDrawable = rainFrames.get(this.currentFrame);
                    is = this.getResources().openRawResource(rainDrawable);
                    break;
                case SNOW:
                    // Same wrap as rain over 25 frames: index 24 is shown, then the counter
                    // returns to 0.
                    this.currentFrame = this.frameIndex % 25;
                    if(this.frameIndex + 1 == 25){
                        this.frameIndex = -1;
                    }
                    this.frameIndex++;
                    int snowDrawable = snowFrames.get(this.currentFrame);
                    is = this.getResources().openRawResource(snowDrawable);
                    break;
                case SUNNY:
                    // frameIndex advances each pass through frames 0..26; at 27 the last frame is
                    // held one more pass and the count starts over.
                    if(this.frameIndex >= 27){
                        this.frameIndex = 0;
                        this.currentFrame = 26;
                    }else{
                        this.currentFrame = this.frameIndex++ % 27;
                    }
                    int sunDrawable = sunFrames.get(this.currentFrame);
                    is = this.getResources().openRawResource(sunDrawable);
                    break;
                // Reached if the type was changed to a non-animated one; the loop then ends below.
                default:
                    this.hasFrames = false;
                    break;
            }
            
            if(!this.hasFrames){
                break;
            }
            // 解码图片
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = false;
            this.currentBitmap = BitmapFactory.decodeStream(is, null, ops);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // Posting hands the new frame to the UI thread; the worker does not wait for it to be
            // drawn.
            this.post(this.updateRunnable);
            
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            if(!this.animating){
                break;
            }
        }
    }
    
    static{
        // The order here is the play order. Index 0 of each list is the still frame that
        // setImagePath shows.
        rainFrames.add(R.drawable.anim_rain01);
        rainFrames.add(R.drawable.anim_rain02);
        rainFrames.add(R.drawable.anim_rain03);
        rainFrames.add(R.drawable.anim_rain04);
        rainFrames.add(R.drawable.anim_rain05);
        rainFrames.add(R.drawable.anim_rain06);
        rainFrames.add(R.drawable.anim_rain07);
        rainFrames.add(R.drawable.anim_rain08);
        rainFrames.add(R.drawable.anim_rain09);
        rainFrames.add(R.drawable.anim_rain10);
        rainFrames.add(R.drawable.anim_rain11);
        rainFrames.add(R.drawable.anim_rain12);
        rainFrames.add(R.drawable.anim_rain13);
        rainFrames.add(R.drawable.anim_rain14);
        rainFrames.add(R.drawable.anim_rain15);
        rainFrames.add(R.drawable.anim_rain16);
        rainFrames.add(R.drawable.anim_rain17);
        rainFrames.add(R.drawable.anim_rain18);
        rainFrames.add(R.drawable.anim_rain19);
        rainFrames.add(R.drawable.anim_rain20);
        rainFrames.add(R.drawable.anim_rain21);
        
        sunFrames.add(R.drawable.anim_sun01);
        sunFrames.add(R.drawable.anim_sun02);
        sunFrames.add(R.drawable.anim_sun03);
        sunFrames.add(R.drawable.anim_sun04);
        sunFrames.add(R.drawable.anim_sun05);
        sunFrames.add(R.drawable.anim_sun06);
        sunFrames.add(R.drawable.anim_sun07);
        sunFrames.add(R.drawable.anim_sun08);
        sunFrames.add(R.drawable.anim_sun09);
        sunFrames.add(R.drawable.anim_sun10);
        sunFrames.add(R.drawable.anim_sun11);
        sunFrames.add(R.drawable.anim_sun12);
        sunFrames.add(R.drawable.anim_sun13);
        sunFrames.add(R.drawable.anim_sun14);
        sunFrames.add(R.drawable.anim_sun15);
        sunFrames.add(R.drawable.anim_sun16);
        sunFrames.add(R.drawable.anim_sun17);
        sunFrames.add(R.drawable.anim_sun18);
        sunFrames.add(R.drawable.anim_sun19);
        sunFrames.add(R.drawable.anim_sun20);
        sunFrames.add(R.drawable.anim_sun21);
        sunFrames.add(R.drawable.anim_sun22);
        sunFrames.add(R.drawable.anim_sun23);
        sunFrames.add(R.drawable.anim_sun24);
        sunFrames.add(R.drawable.anim_sun25);
        sunFrames.add(R.drawable.anim_sun26);
        sunFrames.add(R.drawable.anim_sun27);
        
        snowFrames.add(R.drawable.anim_snow10);
        snowFrames.add(R.drawable.anim_snow11);
        snowFrames.add(R.drawable.anim_snow12);
        snowFrames.add(R.drawable.anim_snow13);
        snowFrames.add(R.drawable.anim_snow14);
        snowFrames.add(R.drawable.anim_snow15);
        snowFrames.add(R.drawable.anim_snow16);
        snowFrames.add(R.drawable.anim_snow17);
        snowFrames.add(R.drawable.anim_snow18);
        snowFrames.add(R.drawable.anim_snow19);
        snowFrames.add(R.drawable.anim_snow20);
        snowFrames.add(R.drawable.anim_snow21);
        snowFrames.add(R.drawable.anim_snow22);
        snowFrames.add(R.drawable.anim_snow23);
        snowFrames.add(R.drawable.anim_snow24);
        snowFrames.add(R.drawable.anim_snow25);
        snowFrames.add(R.drawable.anim_snow26);
        snowFrames.add(R.drawable.anim_snow27);
        snowFrames.add(R.drawable.anim_snow28);
        snowFrames.add(R.drawable.anim_snow29);
        snowFrames.add(R.drawable.anim_snow30);
        snowFrames.add(R.drawable.anim_snow31);
        snowFrames.add(R.drawable.anim_snow32);
        snowFrames.add(R.drawable.anim_snow33);
        snowFrames.add(R.drawable.anim_snow34);
    }
}
