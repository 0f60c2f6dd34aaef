/*
 * A FrameLayout that overlays its XML children with three status views it adds itself after
 * inflation. Every show method goes through show, which makes one group visible: the chosen status
 * view, or, for showContent, every child that is not a status view. The retry listener and empty
 * text apply to views created in onFinishInflate, so they must be set after inflation.
 */
package com.albeno.ar.frag.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeno.yixun.R;

/**
 * Shows one of four states over the same area: the content (the children given in XML), a loading
 * spinner, an empty text, or an error text that retries when tapped.
 */
public class PageStatusLayout extends FrameLayout {

    private View loadingView;
    private TextView emptyView;
    private TextView errorView;

    public PageStatusLayout(Context context) {
        this(context, null);
    }

    public PageStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created after the XML children were added, so they are drawn on top, and the layout
        // starts out showing the content.
        loadingView = new ProgressBar(getContext());
        emptyView = text(R.string.view_random_empty_random);
        errorView = text(R.string.page_status_error);
        // The spinner is centred at its own size. The two texts get FrameLayout's default
        // match-parent params and centre their text.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView);
        addView(errorView);
        showContent();
    }

    private TextView text(int resId) {
        TextView tv = new TextView(getContext());
        tv.setText(resId);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setRetryListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    /**
     * Returns this so calls can be chained, as in setEmptyText(text).showEmpty().
     */
    public PageStatusLayout setEmptyText(String text) {
        emptyView.setText(text);
        return this;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    /** Shows the given status view alone, or the content children when it is null. */
    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            boolean isStatus = v == loadingView || v == emptyView || v == errorView;
            // For showError, errorView becomes VISIBLE while the spinner, empty text and all
            // content children become GONE. For showContent, all three status views are GONE and
            // every content child is VISIBLE.
            v.setVisibility((status == null ? !isStatus : v == status) ? VISIBLE : GONE);
        }
    }
}
