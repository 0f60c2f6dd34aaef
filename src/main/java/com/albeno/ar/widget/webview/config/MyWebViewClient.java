/*
 * Intercepts link loads and page start and finish for WebViewActivity, writing its mPageFinish
 * flag and driving its progress bar. Page start clears the flag and starts the progress bar. Page
 * finish sets the flag and runs startProgress90to100 only when mProgress90 is set. It then calls
 * controlClose and addImageClickListener, in that order.
 */
package com.albeno.ar.widget.webview.config;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;

/**
 * huanshi:// 链接回调给打开网页的界面，androidamap:// 交给高德地图，其余在本页打开。
 */
public class MyWebViewClient extends WebViewClient {

    private final WebViewActivity activity;
    private final OnWebTouchEventListener listener;

    public MyWebViewClient(WebViewActivity activity, OnWebTouchEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix is cut off, so the listener gets only the text after it. Returning true stops
        // the WebView from loading the URL.
        if (url.startsWith(WebViewActivity.HUANSHI_DOMAIN)) {
            if (listener != null) {
                listener.doWebTouchEvent(url.substring(WebViewActivity.HUANSHI_DOMAIN.length()));
            }
            return true;
        }
        if (url.startsWith(WebViewActivity.AMAP_SCHEME)) {
            try {
                // If no installed app accepts the intent, the exception is printed and the link
                // still counts as handled.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.mPageFinish = false;
        activity.startProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.mPageFinish = true;
        if (activity.mProgress90) {
            activity.startProgress90to100();
        }
        activity.controlClose();
        activity.addImageClickListener();
    }
}
