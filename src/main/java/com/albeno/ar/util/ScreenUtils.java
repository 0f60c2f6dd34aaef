/*
 * Status-bar and screen-size helpers built on the system's status_bar_height dimension and the
 * display metrics.
 */
package com.albeno.ar.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Lets the page draw under a translucent status bar and pads the title view down by the
     * status bar's height, so the title stays below it.
     */
    public static void setTranslucentStatus(Activity activity, View titleView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Adds to the existing top padding, so calling this twice on the same view pads it twice.
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + getStatusHeight(activity),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }

    /**
     * Colours the translucent status bar by laying a StatusBarView of its height over the top of
     * the window.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        StatusBarView statusBar = new StatusBarView(activity);
        // colorRes is a colour resource id, resolved through ContextCompat.
        statusBar.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBar,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusHeight(activity)));
    }

    public static int getStatusHeight(Context context) {
        // Looks up the dimension by name in the android package. If it is missing, the id is 0 and
        // the height returned is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        // Read from the current display metrics in pixels.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
