package com.sina.weibo.sdk;

import android.content.Context;

/**
 * Stands in for the Sina Weibo SDK (not served by Maven Central, its client not installed here):
 * the Weibo app is never installed, so every Weibo share is answered as not installed.
 */
public class WbSdk {
    /**
     * Always false in this stub; the real SDK checks whether the Weibo app is installed.
     */
    public static boolean isWbInstall(Context context) {
        return false;
    }
}
