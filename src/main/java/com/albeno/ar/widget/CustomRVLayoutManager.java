/*
 * Linear layout manager whose smooth scrolls run at a fixed speed scaled by screen density and cap
 * the distance used for timing, so long jumps finish quickly. Plain and offset jumps go straight
 * to the parent class.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomRVLayoutManager extends LinearLayoutManager {

    private int scrollStep;
    private Context context;

    public CustomRVLayoutManager(Context context) {
        super(context);
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // A tenth of the screen width in pixels.
        scrollStep = displayMetrics.widthPixels / 10;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CustomRVLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
                // 150 divided by the dpi gives milliseconds per pixel; at 480 dpi each pixel takes
                // 0.3125 ms.
                return 150F / metrics.densityDpi;
            }

            // Distances over 3000 px are timed as 3000, so a 9000 px scroll takes as long as a
            // 3000 px one.
            @Override
            protected int calculateTimeForScrolling(int dx) {
                //滚动距离上限3000
                return super.calculateTimeForScrolling(dx > 3000 ? 3000 : dx);
            }
        };
        // No scroll starts for NO_POSITION, and the scroller built above is simply dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }
}
