/*
 * Throttles repeated taps using timestamps kept in static fields, and gives a view a
 * press-to-shrink touch effect. Each throttle check compares the current time with its own
 * last-recorded time and overwrites that time on both outcomes, so a fast burst keeps being
 * rejected until a full gap passes. setClickZoomEffect installs a listener that calls scaleTo,
 * which sets scale properties on API 11 and later and resizes layout params below it.
 */
package com.albeno.ar.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class BtnUtil {
    private static long lastClickTime = 0;
    private static long lastLongClickTime = 0;
    private static long lastClickIdTime = 0;
    private static int lastClickId = 0;


    /**
     * 是否点击过快,点击时间小于200毫秒返回true
     */
    public synchronized static boolean isClickInvalid() {
        // Every call restarts the window, even a rejected one: taps at 0, 150 and 300 ms give
        // false, true, true, because 300 is measured from 150 and not from 0.
        if (System.currentTimeMillis() - lastClickTime < 200) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }

    }

    /**
     * 是否长按过快,点击时间小于1000毫秒返回true
     */
    public synchronized static boolean isLongClickInvalid() {
        if (System.currentTimeMillis() - lastLongClickTime < 1000) {
            lastLongClickTime = System.currentTimeMillis();
            return true;
        } else {
            lastLongClickTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * 是否点击过快,同一个控件点击时间小于3000毫秒返回true
     *
     * @param thisClickId 控件id
     */
    public synchronized static boolean isClickInvalid(int thisClickId) {
        // Only a repeat of the same id within 3000 ms is rejected; a different id is accepted and
        // becomes the tracked id, so taps on A, B, A in quick succession all pass.
        if ((System.currentTimeMillis() - lastClickIdTime < 3000) && (lastClickId == thisClickId)) {
            lastClickIdTime = System.currentTimeMillis();
            return true;
        } else {
            lastClickId = thisClickId;
            lastClickIdTime = System.currentTimeMillis();
            return false;
        }
    }

    public static void setClickZoomEffect(View view) {
        if (view != null)
            view.setOnTouchListener(new View.OnTouchListener() {
                // Bounds are read lazily on the first move and then reused; outsideView records
                // that the finger left, so the next UP or CANCEL only clears the flag instead of
                // scaling again.
                Rect viewBounds = new Rect();
                boolean outsideView;

                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            scaleTo(view, 0.7f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (!outsideView) {
                                scaleTo(view, 1.0f);
                            } else {
                                outsideView = false;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (viewBounds.isEmpty()) {
                                view.getDrawingRect(viewBounds);
                            }
                            // getDrawingRect gives view-local coordinates, the same space as
                            // event.getX and getY.
                            if (!viewBounds.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(view, 1.0f);
                                outsideView = true;
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
    }

    @SuppressLint("NewApi")
    public static void scaleTo(View view, float scale) {
        if (Build.VERSION.SDK_INT >= 11) { // 3.0以上
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            float preScale = 1;
            // Below API 11 the last applied factor is kept as a tag under the key
            // Integer.MIN_VALUE, so each call divides it out before applying the new one: width
            // 100 at 0.7 becomes 70, and scaling back to 1.0 gives 70 / 0.7 = about 100 after int
            // truncation.
            if (view.getTag(Integer.MIN_VALUE) != null) {
                preScale = (float) view.getTag(Integer.MIN_VALUE);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) (params.width / preScale * scale);
            params.height = (int) (params.height / preScale * scale);
            view.setTag(Integer.MIN_VALUE, scale);
        }
    }

}
