package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;

/** Stands in for the Weibo SDK's sign-in (not rebuilt here): with no Weibo app, every sign-in ends cancelled. */
public class SsoHandler {
    /**
     * The activity is ignored in this stub; the SDK's handler uses it to start the Weibo app or
     * web sign-in.
     */
    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.cancel();
            }
        });
    }
}
