/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10 dp at density 2.75 is
 * 27.5, giving 28 px.
 */
package com.albeno.sdk.util;

import android.content.Context;

/**
 * dp to px.
 */
public class ISARDensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
