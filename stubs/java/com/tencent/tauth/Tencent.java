package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stands in for the QQ open SDK's sign-in (not rebuilt here): with no QQ app, every sign-in ends cancelled. */
public class Tencent {
    /**
     * appId and context are ignored here, so every call gives a new instance tied to no app; the
     * QQ SDK uses appId to identify the app at sign-in.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
        return 0;
    }
}
