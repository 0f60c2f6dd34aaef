/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, and
 * builds CDN picture URLs by filling the placeholders in ISARHttpServerURL.CDN_PIC. Both
 * connectivity checks go through getActiveNetwork, so a missing service and a missing active
 * network both read as disconnected.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albeno.sdk.server.ISARHttpServerURL;

/**
 * Network state and CDN picture URLs.
 */
public class ISARNetUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Wi-Fi counts only when it is the active network; if another network type is active, this
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Fills ISARHttpServerURL.CDN_PIC for a picture scaled to size px wide. The md5 may carry its
     * extension ("abc.jpg"), which becomes the format; png otherwise.
     */
    public static String getUrlFromMD5(String md5, int size) {
        // lastIndexOf picks the last dot, so "a.b.jpg" gives name "a.b" and format "jpg". For
        // "abc" with size 200, MD5 becomes abc, SIZE becomes 200 and FORMAT becomes png.
        int dot = md5.lastIndexOf('.');
        String name = dot < 0 ? md5 : md5.substring(0, dot);
        String format = dot < 0 ? "png" : md5.substring(dot + 1);
        return ISARHttpServerURL.CDN_PIC.replace("MD5", name).replace("SIZE", String.valueOf(size))
                .replace("FORMAT", format);
    }

    protected static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the system service is unavailable or no network is active; callers treat null
        // as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
