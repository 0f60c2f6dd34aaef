package com.socks.library;

import android.util.Log;

/** Stand-in for the KLog logging library, which no registry serves: writes to android.util.Log. */
public final class KLog {
    private KLog() {
    }

    /**
     * Logs only String.valueOf(msg) under the tag; KLog itself also adds the caller's file, line
     * and method to each entry.
     */
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
