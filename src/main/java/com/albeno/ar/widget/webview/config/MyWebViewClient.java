package com.albeno.ar.widget.webview.config;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;

/**
 * Drives the progress bar and the close button as pages load; huanshi:// links call the app back,
 * androidamap:// links open the map app.
 */
public class MyWebViewClient extends WebViewClient {

    private final WebViewActivity mActivity;
    private final OnWebTouchEventListener mListener;

    public MyWebViewClient(WebViewActivity activity, OnWebTouchEventListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(WebViewActivity.HUANSHI_DOMAIN)) {
            if (mListener != null) {
                mListener.doWebTouchEvent(Uri.decode(url.substring(WebViewActivity.HUANSHI_DOMAIN.length())));
            }
            return true;
        }
        if (url.startsWith(WebViewActivity.AMAP_SCHEME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mActivity.startProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mActivity.mPageFinish = true;
        if (mActivity.mProgress90) {
            mActivity.startProgress90to100();
        }
        mActivity.addImageClickListener();
        mActivity.controlClose();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mActivity.hindProgressBar();
    }
}
