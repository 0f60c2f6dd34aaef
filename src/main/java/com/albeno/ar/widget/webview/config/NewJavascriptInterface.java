/*
 * Holds the methods the page's JavaScript calls on this object. Each one forwards a string to
 * doWebTouchEvent when a listener was given.
 */
package com.albeno.ar.widget.webview.config;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.albeno.ar.widget.webview.OnWebTouchEventListener;

/**
 * 网页调用的本地接口：点击带链接的图片或文字时，把链接 / item_pk 交给打开网页的界面。
 */
public class NewJavascriptInterface {

    private final OnWebTouchEventListener listener;

    public NewJavascriptInterface(Context context, OnWebTouchEventListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void imageClick(String src, String hasLink) {
        // Images whose hasLink is null or empty are ignored.
        if (listener != null && hasLink != null && hasLink.length() > 0) {
            listener.doWebTouchEvent(hasLink);
        }
    }

    @JavascriptInterface
    public void textClick(String type, String itemPk) {
        if (listener != null) {
            listener.doWebTouchEvent(itemPk);
        }
    }
}
