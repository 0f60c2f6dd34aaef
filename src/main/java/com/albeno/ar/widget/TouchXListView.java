/*
 * Lets an outside listener see each touch event before the XListView it extends does. The listener
 * decides whether the list handles the event at all.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.albeno.ar.widget.waterfall.PLA_AbsListView;
import com.albeno.ar.widget.waterfall.XListView;

public class TouchXListView  extends XListView implements PLA_AbsListView.OnScrollListener {

    public interface OnScorllTouchEvent {
        boolean onTouchScorll(MotionEvent ev);
    }

    private OnScorllTouchEvent touchListener;

    public TouchXListView(Context context) {
        super(context);
    }

    public TouchXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchScrollListener(OnScorllTouchEvent listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener must be set before the first touch; a true result consumes the event, while
        // false passes it on to XListView.
        if(!touchListener.onTouchScorll(ev)) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }
}
