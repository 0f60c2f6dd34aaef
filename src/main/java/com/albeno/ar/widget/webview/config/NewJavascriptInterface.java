package com.albeno.ar.widget.webview.config;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.albeno.ar.widget.webview.OnWebTouchEventListener;

/**
 * The page's bridge ("callBackFromWeb"): a link's item_pk, or a linked image's has_link, goes to the
 * screen that opened the page, and the page closes.
 */
public class NewJavascriptInterface {

    private final Activity mActivity;
    private final OnWebTouchEventListener mListener;

    public NewJavascriptInterface(Activity activity, OnWebTouchEventListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @JavascriptInterface
    public void textClick(String type, String itemPk) {
        callBack(itemPk);
    }

    @JavascriptInterface
    public void imageClick(String src, String hasLink) {
        callBack(hasLink);
    }

    private void callBack(final String params) {
        if (mListener == null || TextUtils.isEmpty(params)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.doWebTouchEvent(params);
                mActivity.finish();
            }
        });
    }
}
