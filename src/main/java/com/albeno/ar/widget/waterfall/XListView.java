/*
 * Adds pull gestures to the waterfall list, with a label header shown while pulling down at the
 * top and a label footer for loading more. onTouchEvent starts a pull on the first move at an end
 * and reports its distance to the listener. On lift, it calls onRefresh or onLoadMore when the
 * distance passes a 60dp trigger. refreshing and loading then block new pulls until the page calls
 * stopRefresh or stopLoadMore.
 */
package com.albeno.ar.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * The waterfall list with pull-to-refresh and pull-up load-more: pulling down past the trigger
 * while at the top calls onRefresh, pulling up past it while at the end calls onLoadMore; the page
 * ends them with stopRefresh/stopLoadMore.
 */
public class XListView extends PLA_AbsListView implements PLA_AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void onListMove(float dimension);
    }

    private IXListViewListener listener;
    private final TextView headerView;
    private final TextView footerView;
    private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
    /**
     * Y where the current pull began; negative while no pull is tracked.
     */
    private float pullStartY = -1;
    /**
     * Counts of stop calls, compared across a callback to see whether the page stopped within it.
     */
    private int refreshStops, loadStops;
    private final int trigger;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 2 the trigger is 120 pixels.
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = label(context, R.string.discover_pull_refresh);
        footerView = label(context, R.string.discover_loading_more);
        addHeaderView(headerView);
        addFooterView(footerView);
        // The pull header stays hidden until a pull down at the top; the footer shows from the
        // start.
        headerView.setVisibility(GONE);
        // Registers itself as the scroll listener; a page that sets its own replaces it.
        setOnScrollListener(this);
    }

    private static TextView label(Context context, int resId) {
        TextView tv = new TextView(context);
        tv.setText(resId);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        return tv;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isNormalState() {
        return !refreshing && !loading;
    }

    public void stopRefresh() {
        refreshStops++;
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadStops++;
        loading = false;
    }

    public void showHeaderView() {
        // Only scrolls to the top; the pull header's visibility is untouched.
        scrollTo(0, 0);
    }

    public void showFooterView() {
        if (pullLoad) footerView.setVisibility(VISIBLE);
    }

    public void hideFooterView() {
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A pull starts at the first move made while neither refresh nor load is running and the
        // list is at an enabled end.
        if (action == MotionEvent.ACTION_MOVE && pullStartY < 0 && isNormalState()
                && (isAtTop() && pullRefresh || isAtBottom() && pullLoad)) {
            pullStartY = ev.getY();
        }
        if (pullStartY >= 0 && action == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - pullStartY;
            // dy is positive when pulling down and negative when pulling up.
            if (listener != null) listener.onListMove(dy);
            if (dy > 0 && isAtTop() && pullRefresh) headerView.setVisibility(VISIBLE);
        } else if (pullStartY >= 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            float dy = ev.getY() - pullStartY;
            pullStartY = -1;
            // The pages ask isNormalState() in these callbacks, so the state changes after them.
            if (dy > trigger && isAtTop() && pullRefresh) {
                int stops = refreshStops;
                if (listener != null) listener.onRefresh();
                // If the page calls stopRefresh inside onRefresh, the counter changes and
                // refreshing stays false; otherwise the list waits for a later stopRefresh.
                refreshing = stops == refreshStops;
            } else if (-dy > trigger && isAtBottom() && pullLoad) {
                int stops = loadStops;
                if (listener != null) listener.onLoadMore();
                loading = stops == loadStops;
            } else if (!refreshing) {
                headerView.setVisibility(GONE);
            }
        }
        // The superclass still scrolls the content under the pull.
        return super.onTouchEvent(ev);
    }

    /** The pull header and footer follow the touch, so scrolling itself needs no handling here. */
    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
