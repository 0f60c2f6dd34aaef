/*
 * Extends RecyclerView so that a listener hears whenever a layout pass leaves a different view at
 * child index 0 than the last pass did. The listener is optional and may be set or replaced at any
 * time.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView{
    private Context context;
    private View firstChild = null;
    private OnItemScrollChangeListener listener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    //设置滑动 监听
    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener){
        this.listener=listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The views are compared by reference. The first layout with children fires the callback,
        // and so does any pass where index 0 now holds another view or, once the list empties,
        // null.
        if(MyRecyclerView.this.firstChild != MyRecyclerView.this.getChildAt(0)) {
            MyRecyclerView.this.firstChild = MyRecyclerView.this.getChildAt(0);
            if(listener!=null){
                listener.onFirstLayout();
            }
        }
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        
    }
    
    //item 变化监听
    public interface OnItemScrollChangeListener {
        void onFirstLayout();
        void onScrolled(int dx, int dy);
        void onScrollStateChanged(int newState);
    }
}
