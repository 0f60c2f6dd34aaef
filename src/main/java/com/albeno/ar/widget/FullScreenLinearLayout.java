/*
 * Linear layout that, from Android 4.4 on, stores the left, top and right system window insets for
 * callers. It also hides those insets from its own fitting, so only the bottom inset can become
 * padding.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that records and consumes the left, top and right system window insets from Android 4.4 on
 */
public class FullScreenLinearLayout extends LinearLayout {

    /**
     * Slots 0 to 2 hold left, top and right; slot 3 is never written and stays 0.
     */
    private int[] insets = new int[4];

    public FullScreenLinearLayout(Context context) {
        super(context);
    }

    public FullScreenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the live array, not a copy, so readers see later updates.
     */
    public final int[] getInsets() {
        return insets;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            // The sides are zeroed before super is called, so a 72 px status bar is recorded in
            // insets[1] but is not passed on as top padding.
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
