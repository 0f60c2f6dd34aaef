/*
 * Adds a dp-to-px conversion that needs no Context, beside the inherited one.
 */
package com.albeno.ar.util;

import android.content.res.Resources;

import com.albeno.sdk.util.ISARDensityUtil;

/**
 * dp to px; dip2px(Context, float) comes from ISARDensityUtil. The one-argument form uses the
 * system display metrics, so static initialisers can call it.
 */
public class DensityUtil extends ISARDensityUtil {

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28.0, so the result is 28.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
