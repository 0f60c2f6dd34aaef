/*
 * Black frame that hosts full-screen web video. onTouchEvent always returns true, so each touch
 * sequence ends here instead of reaching the views behind it.
 */
package com.albeno.ar.widget.webview.config;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 全屏播放视频时的黑色容器，拦截触摸，不让下面的网页收到。
 */
public class FullscreenHolder extends FrameLayout {

    public FullscreenHolder(Context ctx) {
        super(ctx);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        return true;
    }
}
