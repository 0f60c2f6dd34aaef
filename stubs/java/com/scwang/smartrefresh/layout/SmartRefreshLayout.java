package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: wraps one
 * scrolling child; a pull down while the child is at its top starts a refresh, a pull up while it is at
 * its end starts a load-more (unless load-more is finished), and the page ends them with finish*.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing, loading, loadmoreFinished;
    private float downY;
    private final int trigger;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener l) { refreshListener = l; }

    public void setOnLoadmoreListener(OnLoadmoreListener l) { loadmoreListener = l; }

    /** Every caller turns automatic load-more off; this stand-in loads more only on a pull. */
    public void setEnableAutoLoadmore(boolean enable) { }

    public void setLoadmoreFinished(boolean finished) { loadmoreFinished = finished; }

    public boolean isRefreshing() { return refreshing; }

    public boolean isLoading() { return loading; }

    /**
     * The flag clears at once here; the real layout first animates its header back out of view.
     */
    @Override
    public void finishRefresh() { refreshing = false; }

    @Override
    public void finishLoadmore() { loading = false; }

    private View content() { return getChildCount() > 0 ? getChildAt(0) : null; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int p = pull(ev.getY() - downY);
            // No header or footer is drawn or dragged with the finger here; the real layout shows
            // one and moves it into view as the refresh or load-more begins.
            if (p > 0) {
                refreshing = true;
                if (refreshListener != null) refreshListener.onRefresh(this);
            } else if (p < 0) {
                loading = true;
                if (loadmoreListener != null) loadmoreListener.onLoadmore(this);
            }
        }
        return true;
    }

    /** 1: a refresh pull, -1: a load-more pull, 0: neither (too short, busy, or the child can still scroll). */
    private int pull(float dy) {
        View c = content();
        if (refreshing || loading || c == null || Math.abs(dy) < trigger) return 0;
        if (dy > 0) return c.canScrollVertically(-1) ? 0 : 1;
        return loadmoreFinished || c.canScrollVertically(1) ? 0 : -1;
    }
}
