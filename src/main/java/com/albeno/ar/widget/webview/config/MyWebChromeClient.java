package com.albeno.ar.widget.webview.config;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.albeno.ar.widget.webview.WebViewActivity;

/**
 * Page progress and title, full-screen video and the page's file chooser.
 */
public class MyWebChromeClient extends WebChromeClient {

    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private final WebViewActivity mActivity;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public MyWebChromeClient(WebViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mActivity.progressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mActivity.setTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mActivity.hindWebView();
        mActivity.fullViewAddView(view);
        mActivity.showVideoFullView();
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        mActivity.hindVideoFullView();
        mActivity.getVideoFullView().removeAllViews();
        mActivity.showWebView();
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
    }

    public boolean inCustomView() {
        return mCustomView != null;
    }

    /** Called by the WebView before Android 5. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, null), FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        mUploadMessageForAndroid5 = filePathCallback;
        mActivity.startActivityForResult(params.createIntent(), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        return true;
    }

    public void mUploadMessage(Intent intent, int resultCode) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
            mUploadMessage = null;
        }
    }

    public void mUploadMessageForAndroid5(Intent intent, int resultCode) {
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
            mUploadMessageForAndroid5 = null;
        }
    }
}
