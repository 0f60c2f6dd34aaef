/*
 * Gives ISARNetUtil's checks the app's names and turns the active network into a short label.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.net.NetworkInfo;

import com.albeno.sdk.util.ISARNetUtil;

/**
 * The app's names for ISARNetUtil's network checks.
 */
public class NetworkUtil extends ISARNetUtil {

    public static boolean isNetWorkAvaliable(Context context) {
        return isNetworkConnected(context);
    }

    /** The connected network's type name ("WIFI", "MOBILE", ...), or "NONE". */
    public static String getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected also gives "NONE", the same as having no
        // network.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
