/*
 * Passes page progress and title to an IWebPageView and handles the page's full-screen video and
 * file-picker requests. Entering full screen saves the requested orientation, forces landscape,
 * hides the page and hands the video view to the host. Leaving full screen restores all of these
 * and tells the WebView through the saved callback. A file picker starts a chooser activity under
 * one of two request codes and keeps the WebView's callback. The host must pass its result to
 * mUploadMessage or mUploadMessageForAndroid5, whichever matches the code; that method answers the
 * callback once and clears it.
 */
package com.albeno.ar.widget.webview.config;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 进度、标题、全屏视频与选择文件。
 */
public class MyWebChromeClient extends WebChromeClient {

    /**
     * The host tells which picker is answering by these request codes: 1 for openFileChooser and 2
     * for onShowFileChooser.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private final IWebPageView pageView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private int originalOrientation;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageForAndroid5;

    public MyWebChromeClient(IWebPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        pageView.progressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        pageView.setTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view exists at a time. A second request is dismissed at once, and
        // the current view stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        originalOrientation = ((Activity) pageView).getRequestedOrientation();
        ((Activity) pageView).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        pageView.hindWebView();
        pageView.fullViewAddView(view);
        customView = view;
        customViewCallback = callback;
        pageView.showVideoFullView();
    }

    @Override
    public void onHideCustomView() {
        // With no view shown there is nothing to restore, and customViewCallback may still be
        // null.
        if (customView == null) return;
        ((Activity) pageView).setRequestedOrientation(originalOrientation);
        pageView.hindVideoFullView();
        pageView.showWebView();
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    public boolean inCustomView() {
        return customView != null;
    }

    // Android 4.1 前的文件选择
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        ((Activity) pageView).startActivityForResult(Intent.createChooser(
                new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), null),
                FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        uploadMessageForAndroid5 = filePathCallback;
        ((Activity) pageView).startActivityForResult(Intent.createChooser(params.createIntent(), null),
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        // Returning true tells the WebView that this client took the request and will answer
        // filePathCallback later.
        return true;
    }

    public void mUploadMessage(Intent intent, int resultCode) {
        if (uploadMessage == null) return;
        // A cancelled pick or missing data answers null. The field is then cleared, so a later
        // result under this code is ignored.
        uploadMessage.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
        uploadMessage = null;
    }

    public void mUploadMessageForAndroid5(Intent intent, int resultCode) {
        if (uploadMessageForAndroid5 == null) return;
        uploadMessageForAndroid5.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
        uploadMessageForAndroid5 = null;
    }
}
