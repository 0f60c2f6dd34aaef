/*
 * Alias of ScreenUtils.getStatusHeight, so it returns 0 when the system has no status_bar_height
 * dimension.
 */
package com.albeno.ar.util;

import android.content.Context;

public class StatusBarUtil {

    /**
     * The same height ScreenUtils pads title bars with.
     */
    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusHeight(context);
    }
}
