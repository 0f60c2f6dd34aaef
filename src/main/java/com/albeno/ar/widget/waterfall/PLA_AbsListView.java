/*
 * Holds three groups of children, headers, adapter items and footers, kept in that order in the
 * child list. populate rebuilds the items whenever the adapter is set or its data changes.
 * onMeasure sizes items to one column's width and everything else to the full width. onLayout
 * stacks the headers, deals the items into columns, puts the footers under the tallest column and
 * records the content height. The touch methods scroll that content directly and report the scroll
 * state and visible item range to one OnScrollListener.
 */
package com.albeno.ar.widget.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolled waterfall: header views across the full width, then the adapter's items in
 * columns (each item goes to the shortest column), then footer views. Items are all laid out; the
 * lists it shows are a few pages long.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Subclasses may change it before layout; it must stay at least 1, since onMeasure and
     * onLayout divide by it.
     */
    protected int columnCount = 2;
    private ListAdapter adapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Item views in adapter order, kept apart from headers and footers so measuring and layout can
     * tell the groups apart.
     */
    private final List<View> items = new ArrayList<>();
    private OnScrollListener onScrollListener;
    private int contentHeight;
    private float downY, lastY;
    private boolean dragging;
    /**
     * The platform's scaled touch slop: vertical movement below it is not taken from the children.
     */
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addHeaderView(View v) {
        headers.add(v);
        // Inserting at the header count places each new header after the earlier ones but before
        // any items and footers already added.
        addView(v, headers.size() - 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addFooterView(View v) {
        footers.add(v);
        // Footers go at the end of the child list, after the items.
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        populate();
    }

    /** Rebuilds the item views between the headers and the footers, reusing the old ones by position. */
    private void populate() {
        List<View> old = new ArrayList<>(items);
        // Views are detached without a layout pass; the requestLayout at the end lays out the new
        // set once.
        for (View v : old) removeViewInLayout(v);
        items.clear();
        int n = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < n; i++) {
            View v = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            // Views without layout params get full-width, content-high ones; onMeasure replaces
            // that width with the column width anyway.
            if (v.getLayoutParams() == null) v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Index header count plus i keeps the items between the headers and the footers.
            addViewInLayout(v, headers.size() + i, v.getLayoutParams(), true);
            final int position = i;
            items.add(v);
            // Rows that handle their own taps keep them; the others report item clicks, counting the headers as the PLA list does.
            if (!v.isClickable()) v.setOnClickListener(view -> performItemClick(view, headers.size() + position, adapter.getItemId(position)));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int full = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        // Integer division: a 1080-pixel width in two columns makes 540-pixel items, and any
        // remainder is left empty at the right.
        int col = MeasureSpec.makeMeasureSpec(w / columnCount, MeasureSpec.EXACTLY);
        // Heights are unconstrained, so every child reports its full content height.
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.measure(items.contains(c) ? col : full, free);
        }
        // The list's own height comes from its measure spec, not from its content; content beyond
        // it is reached by scrolling.
        setMeasuredDimension(w, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = 0;
        for (View v : headers) y = place(v, 0, y);
        int colWidth = (r - l) / columnCount;
        int[] bottoms = new int[columnCount];
        // Every column starts under the last header shown.
        java.util.Arrays.fill(bottoms, y);
        for (View v : items) {
            int c = 0;
            // Strict less-than gives ties to the leftmost column: bottoms of 300 and 250 send the
            // next item to column 1, while bottoms of 300 and 300 send it to column 0.
            for (int i = 1; i < columnCount; i++) if (bottoms[i] < bottoms[c]) c = i;
            bottoms[c] = place(v, c * colWidth, bottoms[c]);
        }
        // Footers begin under the tallest column.
        for (int b2 : bottoms) y = Math.max(y, b2);
        for (View v : footers) y = place(v, 0, y);
        contentHeight = y;
    }

    private int place(View v, int x, int y) {
        // Gone views take no space and keep their old bounds.
        if (v.getVisibility() == GONE) return y;
        v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        return y + v.getMeasuredHeight();
    }

    protected boolean isAtTop() {
        return getScrollY() <= 0;
    }

    protected boolean isAtBottom() {
        // True whenever the content is no taller than the list, since the right side is then zero
        // or negative.
        return getScrollY() >= contentHeight - getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The touch-scroll state is reported on a move only when dragging was still off on
                // entry.
                if (!dragging && onScrollListener != null) onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                dragging = true;
                int max = Math.max(0, contentHeight - getHeight());
                // The scroll offset moves by the finger's travel since the last event, clamped to
                // 0..contentHeight minus height.
                scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (lastY - ev.getY()))));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && onScrollListener != null) onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
                dragging = false;
                return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) return;
        // Counts items in adapter order: first is the first item whose bottom lies below the top
        // edge, and the visible count runs until an item starts below the bottom edge. Example: at
        // t 0 in an 800-high view, with items starting at 0, 0, 400 and 850, first is 0 and the
        // count is 3.
        int first = 0;
        while (first < items.size() && items.get(first).getBottom() <= t) first++;
        int last = first;
        while (last < items.size() && items.get(last).getTop() < t + getHeight()) last++;
        onScrollListener.onScroll(this, first, last - first, items.size());
    }
}
